/*
 * Shows the build types of the current user's project as up to three rows of buttons. Each row is
 * a non-scrolling horizontal RecyclerView with its own TypeAdapter, which shares the wizard state
 * and uses this fragment as click listener. The rows are rebuilt from the database on every
 * onResume. A type click stores the type id in the state and passes it to every visible holder. A
 * phase-selected event does the same refresh. A swipe-validation event for the type step shakes
 * all holders while no type is chosen.
 */
package com.app.fotogis.fragments.bars;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.fotogis.R;
import com.app.fotogis.adapters.TypeAdapter;
import com.app.fotogis.core.BaseFragment;
import com.app.fotogis.databinding.FragmentBuildTypeBarBinding;
import com.app.fotogis.interfaces.OnTypeClickListener;
import com.app.fotogis.model.PhotoWizardState;
import com.app.fotogis.model.Type;
import com.app.fotogis.model.Type_Table;
import com.app.fotogis.model.User;
import com.app.fotogis.modules.bus.events.BuildPhaseSelectedEvent;
import com.app.fotogis.modules.bus.events.OnSwipeValidateEvent;
import com.app.fotogis.modules.session.CurrentUserUtils;
import com.inverce.mod.core.IM;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BuildTypeBarFragment extends BaseFragment implements OnTypeClickListener {
    FragmentBuildTypeBarBinding binding;
    RecyclerView typeRecyclerOne;
    RecyclerView typeRecyclerTwo;
    RecyclerView typeRecyclerThree;
    PhotoWizardState state;
    private TypeAdapter typeAdapterOne;
    private TypeAdapter typeAdapterTwo;
    private TypeAdapter typeAdapterThree;

    public static BuildTypeBarFragment newInstance(PhotoWizardState state) {
        return new BuildTypeBarFragment().setState(state);
    }

    public BuildTypeBarFragment setState(PhotoWizardState state) {
        this.state = state;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_build_type_bar, container, false);

        // The state is bound even when it is null; in that case onResume skips building the rows.
        binding.setState(state);

        typeRecyclerOne = binding.getRoot().findViewById(R.id.fragment_build_type_selector_container);
        typeRecyclerTwo = binding.getRoot().findViewById(R.id.fragment_build_type_selector_container1);
        typeRecyclerThree = binding.getRoot().findViewById(R.id.fragment_build_type_selector_container2);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the adapters are replaced and the query runs again each time;
        // it needs the recycler views found in onCreateView.
        if (state != null)
            initAdapter();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    private void initAdapter() {
        int i = 0;

        // This layout manager refuses scrolling in both directions, so each row shows only the
        // items that fit.
        typeRecyclerOne.setLayoutManager(new LinearLayoutManager(IM.context(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        typeRecyclerOne.setAdapter(typeAdapterOne = new TypeAdapter(this, state));
        typeRecyclerOne.setEnabled(false);

        typeRecyclerTwo.setLayoutManager(new LinearLayoutManager(IM.context(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        typeRecyclerTwo.setAdapter(typeAdapterTwo = new TypeAdapter(this, state));
        typeRecyclerTwo.setEnabled(false);

        typeRecyclerThree.setLayoutManager(new LinearLayoutManager(IM.context(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        typeRecyclerThree.setAdapter(typeAdapterThree = new TypeAdapter(this, state));
        typeRecyclerThree.setEnabled(false);

        final User currentUser = CurrentUserUtils.getUser();
        if (currentUser != null) {

            // Selects distinct types of the user's project, limited to rows whose loadedImages
            // column equals 8.
            final List<Type> types = SQLite.select()
                    .distinct()
                    .from(Type.class)
                    .where(Type_Table.project_id.eq(CurrentUserUtils.getUser().getProjectCode()))
                    .and(Type_Table.loadedImages.eq(8))
                    .queryList();

            List<Type> typesForAdapter = new ArrayList<>();

            // Types are spread over three rows of three
            for (Type type : types) {
                // i counts the types added. When i reaches 3 the batch goes to row one, and at 6
                // the next batch goes to row two. After that, everything collects in
                // typesForAdapter for row three, including any types beyond the ninth.
                typesForAdapter.add(type);
                i++;

                if (i == 3) {
                    typeAdapterOne.setData(typesForAdapter);
                    typesForAdapter = new ArrayList<>();
                } else if (i == 6) {
                    typeAdapterTwo.setData(typesForAdapter);
                    typesForAdapter = new ArrayList<>();
                }
            }

            // Hands out the last batch. For 8 types, row three gets types 7–8. For 5, row two gets
            // types 4–5 and row three is hidden. For exactly 3 or 6, the batch was already set in
            // the loop, so only the empty rows are hidden. For 0–2, row one gets the whole list.
            // This method sets rows to GONE but never back to VISIBLE.
            if (i > 6) {
                typeAdapterThree.setData(typesForAdapter);

            } else if (i == 6) {
                typeRecyclerThree.setVisibility(View.GONE);

            } else if (i > 3) {
                typeAdapterTwo.setData(typesForAdapter);
                typeRecyclerThree.setVisibility(View.GONE);

            } else if (i == 3) {
                typeRecyclerTwo.setVisibility(View.GONE);
                typeRecyclerThree.setVisibility(View.GONE);

            } else if (i < 3) {
                typeAdapterOne.setData(types);
                typeRecyclerTwo.setVisibility(View.GONE);
                typeRecyclerThree.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwipeValidateEvent(OnSwipeValidateEvent event) {
        // Acts only for the type step and only while the state holds no type id.
        if (state == null || !event.isStepType())
            return;

        if (state.buildTypeId != null && !state.buildTypeId.get().equals(""))
            return;

        // Child index i is used as adapter position i. This works because the rows do not scroll,
        // so the visible children are positions 0 to childCount−1.
        for (int i = 0; i < typeRecyclerOne.getChildCount(); i++) {
            final TypeAdapter.ViewHolder holder = (TypeAdapter.ViewHolder) typeRecyclerOne.findViewHolderForAdapterPosition(i);

            holder.shake();
        }

        for (int i = 0; i < typeRecyclerTwo.getChildCount(); i++) {
            final TypeAdapter.ViewHolder holder = (TypeAdapter.ViewHolder) typeRecyclerTwo.findViewHolderForAdapterPosition(i);

            holder.shake();
        }

        for (int i = 0; i < typeRecyclerThree.getChildCount(); i++) {
            final TypeAdapter.ViewHolder holder = (TypeAdapter.ViewHolder) typeRecyclerThree.findViewHolderForAdapterPosition(i);

            holder.shake();
        }
    }

    @Override
    public void onTypeClick(Type type) {
        // Stores the clicked type's id in the shared state, then passes the new id to every
        // visible holder in all three rows.
        state.setBuildIdType(type.getId());
        updateTypeButtons();
    }

    @Subscribe
    public void onBuildPhaseSelected(BuildPhaseSelectedEvent event) {
        // A phase selection also refreshes the type holders with the current type id.
        updateTypeButtons();
    }

    private void updateTypeButtons() {
        for (int i = 0; i < typeRecyclerOne.getChildCount(); i++) {
            final TypeAdapter.ViewHolder holder = (TypeAdapter.ViewHolder) typeRecyclerOne.findViewHolderForAdapterPosition(i);

            holder.update(state.buildTypeId.get());
        }

        for (int i = 0; i < typeRecyclerTwo.getChildCount(); i++) {
            final TypeAdapter.ViewHolder holder = (TypeAdapter.ViewHolder) typeRecyclerTwo.findViewHolderForAdapterPosition(i);

            holder.update(state.buildTypeId.get());
        }

        for (int i = 0; i < typeRecyclerThree.getChildCount(); i++) {
            final TypeAdapter.ViewHolder holder = (TypeAdapter.ViewHolder) typeRecyclerThree.findViewHolderForAdapterPosition(i);

            holder.update(state.buildTypeId.get());
        }
    }
}
