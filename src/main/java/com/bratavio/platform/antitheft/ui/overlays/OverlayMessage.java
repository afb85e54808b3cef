/*
 * Holds a title and a message for a PhoneAtFullScreenBlockOverlay. Both are fixed at construction
 * and can only be read through getters, and state is set to 0.
 */
package com.bratavio.platform.antitheft.ui.overlays;

class OverlayMessage {

        private String title;
        private String message;
        private int state;

        final com.bratavio.platform.antitheft.ui.overlays.PhoneAtFullScreenBlockOverlay owner;

        public OverlayMessage(com.bratavio.platform.antitheft.ui.overlays.PhoneAtFullScreenBlockOverlay owner, String title, String message) {
            this.owner = owner;
            this.state = 0;
            this.title = title;
            this.message = message;

        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }
    }
