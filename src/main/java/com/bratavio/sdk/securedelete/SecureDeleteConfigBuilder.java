package com.bratavio.sdk.securedelete;

/**
 * Builder class delete configuration {@link DeleteOptions}
 */

public class SecureDeleteConfigBuilder {

	 private DeleteOptions options = new DeleteOptions();

     /**
      * Set the flags to perform delete operation.
      *
      * @param flags Flags used to perform/configure the delete process
      */
     public SecureDeleteConfigBuilder setFlags(int flags) {
         this.options.flags = flags;
         return this;
     }

     /**
      * Add to the existing flags for the delete process
      *
      * @param flags Flags used to perform/configure the delete process
      */
     public SecureDeleteConfigBuilder addFlags(int flags) {
         this.options.flags |= flags;
         return this;
     }

     /**
      * Build the configured options
      */
     public DeleteOptions build() {
         return this.options;
     }
}
