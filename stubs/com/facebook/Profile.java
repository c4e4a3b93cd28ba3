// Stand-in for the Facebook SDK, a sign-in service: see login.widget.LoginButton.
package com.facebook;

public class Profile {

    private static Profile sCurrentProfile;

    private final String mId;
    private final String mFirstName;
    private final String mLastName;

    public Profile(String id, String firstName, String lastName) {
        mId = id;
        mFirstName = firstName;
        mLastName = lastName;
    }

    public static Profile getCurrentProfile() {
        return sCurrentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        sCurrentProfile = profile;
    }

    public String getId() {
        return mId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    /**
     * Joins first and last name, whereas the SDK's Profile returns a name it stores separately.
     */
    public String getName() {
        return mFirstName + " " + mLastName;
    }
}
