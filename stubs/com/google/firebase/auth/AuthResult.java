// Stand-in for Firebase Auth, a sign-in service: see FirebaseAuth.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
