// Stand-in for Firebase's instance id result (the served builds need a live FirebaseApp and
// Google's servers): the id of this installation.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();
}
