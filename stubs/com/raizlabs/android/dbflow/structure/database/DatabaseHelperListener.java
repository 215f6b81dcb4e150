// Stand-in for DBFlow 4 (no registry here serves it), only what the app calls: the listener DBFlow
// hands each OpenHelper (the app sets none).
package com.raizlabs.android.dbflow.structure.database;

public interface DatabaseHelperListener {
}
