// Stand-in for Firebase Auth's UserProfileChangeRequest (display name change).
package com.google.firebase.auth;

/**
 * Holds only a display name and offers no getters, while Firebase's builder also sets a photo Uri
 * and both can be read back.
 */
public class UserProfileChangeRequest {
    final boolean displayNameSet;
    final String displayName;

    private UserProfileChangeRequest(boolean displayNameSet, String displayName) {
        this.displayNameSet = displayNameSet;
        this.displayName = displayName;
    }

    public static class Builder {
        private boolean displayNameSet;
        private String displayName;

        public Builder setDisplayName(String displayName) {
            this.displayNameSet = true;
            this.displayName = displayName;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayNameSet, displayName);
        }
    }
}
