package com.bratavio.platform.utils;

/**
 *
 * A simple {@link RuntimeException} extension containing additional {@link ErrorCode} representing the current error
 *
 */
public class ErrorCodeException extends RuntimeException {

      /**
       * Package-private and not final, so code in this package can read or replace it after
       * construction.
       */
      ErrorCode errorInfo;

      /**
       * instanciates a new instance of {@link ErrorCodeException} with a given message and error code
       *
       * @param message the message to be associated with this exception
       * @param errorInfo the exception code associated with this
       */
      public ErrorCodeException( final String message, final ErrorCode errorInfo ) {
            super( message );
            // Stored as given; a null errorInfo is kept and returned by getErrorInfo.
            this.errorInfo = errorInfo;
      }

      /**
       * gets the error code associated with this
       *
       * @return {@link #errorInfo}
       */
      public ErrorCode getErrorInfo() {
            return errorInfo;
      }

}
