package com.app.fotogis.modules.session;

import com.app.fotogis.model.User;
import com.app.fotogis.model.User_Table;
import com.app.fotogis.tools.Cfg;
import com.raizlabs.android.dbflow.sql.language.SQLite;

/**
 * The logged-in user. Which user it is (e-mail and project code) is kept in preferences and the
 * row itself in the database, so after a restart the same user is logged in again while the row
 * has rememberMe set; logout and project change clear rememberMe first.
 */
public class CurrentUserUtils {

    /**
     * The last user and project written by Tools.saveThisUserInPreferences into HomeActivity's
     * own preferences; they prefill the login form.
     */
    public static final Cfg.Value<String> LAST_USER = new Cfg.Value<>("activities.HomeActivity", "lastLoggedInUser", null);
    public static final Cfg.Value<String> LAST_PROJECT = new Cfg.Value<>("activities.HomeActivity", "projectCode", null);

    private static final Cfg.Value<String> EMAIL = new Cfg.Value<>("session", "email", null);
    private static final Cfg.Value<String> PROJECT = new Cfg.Value<>("session", "projectCode", null);
    private static final Cfg.Value<String> ROLE = new Cfg.Value<>("session", "role", null);

    /**
     * The quality threshold in meters: a fix must be more accurate than this to take a photo.
     * 600 m, the scale of the camera's accuracy ring, until the server's value arrives.
     */
    private static final Cfg.Value<Integer> MINIMUM_ACCURACY = new Cfg.Value<>("session", "minimumAccuracy", 600);

    private static User user;
    private static boolean restored;

    /**
     * isOnlineLogin tells whether the server has just accepted the credentials. After an offline
     * login the server session is opened by AutoLoginInterceptor once the server is reached.
     */
    public static void setCurrentUser(User user, boolean isOnlineLogin) {
        CurrentUserUtils.user = user;
        restored = true;
        EMAIL.set(user.getEmail());
        PROJECT.set(user.getProjectCode());
    }

    /**
     * @return the logged-in user, or null
     */
    public static User getUser() {
        if (!restored) {
            restored = true;
            if (EMAIL.get() != null) {
                User stored = SQLite.select().from(User.class)
                        .where(User_Table.email.eq(EMAIL.get()))
                        .and(User_Table.projectCode.eq(PROJECT.get()))
                        .querySingle();
                if (stored != null && stored.isRememberMe()) {
                    user = stored;
                } else {
                    logout();
                }
            }
        }
        return user;
    }

    public static boolean isLogged() {
        return getUser() != null;
    }

    public static void logout() {
        user = null;
        restored = true;
        EMAIL.set(null);
        PROJECT.set(null);
        ROLE.set(null);
    }

    public static String getCurrentUserRole() {
        return ROLE.get();
    }

    public static void setCurrentUserRole(String role) {
        ROLE.set(role);
    }

    /**
     * Whether the user has other projects to change to; kept on the user's row.
     */
    public static void setHasProjects(boolean hasProjects) {
        User user = getUser();
        if (user != null) {
            user.setHasProjects(hasProjects);
            user.update();
        }
    }

    /**
     * Whether the project offers the work-time module to the user; kept on the user's row.
     */
    public static void setWorkTimeModuleAvailable(boolean available) {
        User user = getUser();
        if (user != null) {
            user.setWorkTimeModuleAvailable(available);
            user.update();
        }
    }

    public static int getMinimumAccuracy() {
        return MINIMUM_ACCURACY.get();
    }

    public static void setMinimumAccuracy(int meters) {
        MINIMUM_ACCURACY.set(meters);
    }
}
