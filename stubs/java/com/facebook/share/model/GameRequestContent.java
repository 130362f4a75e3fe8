// Stands in for the Facebook SDK's GameRequestContent: its builder and action types.
package com.facebook.share.model;

public final class GameRequestContent {
    public enum ActionType { SEND, ASKFOR, TURN }

    public static class Builder {
        /**
         * Setters ignore their arguments, and there is no build method, unlike the SDK's builder.
         */
        public Builder setTo(String to) {
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            return this;
        }

        public Builder setObjectId(String objectId) {
            return this;
        }

        public Builder setMessage(String message) {
            return this;
        }
    }
}
