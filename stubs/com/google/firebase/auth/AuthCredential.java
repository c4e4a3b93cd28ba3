// Stand-in for Firebase Auth, a sign-in service: see FirebaseAuth.
package com.google.firebase.auth;

public class AuthCredential {

    final String mToken;

    AuthCredential(String token) {
        mToken = token;
    }
}
