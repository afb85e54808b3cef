/*
 * Deletes backup data on the server for six data types chosen by a six-entry flag array, and
 * separately loads the stored size and count of each type. deleteBackup validates the flags, sets
 * the listener's progress step, then sends one all-types request when no flag is 0, or one request
 * per flag equal to 1 otherwise. initializeDelete loads definitions and builds a per-type map of
 * sizes and counts from the engine's block list. verifyServer runs between steps and turns a
 * failing SdkEntry.pause() into SdkEntry.resume() plus the rethrown exception. Invalid or empty
 * selections come back as a result object, while request failures are thrown as
 * ErrorCodeException.
 */
package com.bratavio.sdk.backup;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import com.bratavio.sdk.backup.model.SizeDetails;
import com.bratavio.sdk.backup.callback3.BackupListener;
import com.bratavio.sdk.transfer.model.BlockRef;
import com.bratavio.sdk.transfer.model.TransferTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Used to delete existing backup from backup store.  
 */
class BackupDeleter {
// ------------------------------------------------------------------------------------------
// Constant(s)
// ------------------------------------------------------------------------------------------

    private static final String TAG = "BACKUP";

// ------------------------------------------------------------------------------------------
// Variable(s)
// ------------------------------------------------------------------------------------------

    private final BackupListener listener;

// ------------------------------------------------------------------------------------------
// Constructor
// ------------------------------------------------------------------------------------------

    /**
     * Creates instance of {@link BackupDeleter}.
     * 
     * @param listener <code>BackupListener</code> provides callbacks to caller during delete process.
     */
    BackupDeleter(BackupListener listener) {
        // The listener may be null; every listener call in this class is behind a null check, so a
        // null listener only drops the progress and result callbacks.
        this.listener = listener;
    }

// ------------------------------------------------------------------------------------------
// Access-ibility
// ------------------------------------------------------------------------------------------

    /**
     * Creates instance of {@link BackupDeleter}.
     * 
     * @param listener <code>BackupListener</code> provides callbacks to caller during delete process.
     * 
     * @return an instance of {@link BackupDeleter}.
     */
    static BackupDeleter create(BackupListener listener) {
        // Only delegates to the constructor; the factory and the constructor behave the same.
        return new BackupDeleter(listener);
    }

// ------------------------------------------------------------------------------------------
// Core
// ------------------------------------------------------------------------------------------

    /**
     * Starts delete operation.
     * 
     * @param context current {@link Context}
     * @param input {@link BackupInput} containing input for backup record for delete.
     * 
     * @return <code>BackupResult</code>
     * 
     * @throws ErrorCodeException if any step goes wrong.
     */
    BackupResult deleteBackup(Context context, BackupInput input) throws ErrorCodeException {
        // The flags must hold exactly six entries, one per data type, because the later loops
        // index 0 to 5 without bounds checks; a bad input returns a result here rather than
        // throwing.
        if( null == input || null == input.getInputTypes() || 6 != input.getInputTypes().length ) {
            LogHelper.log( TAG, 5, "Delete failed : Invalid input" );
            return ResultFactory.createResult( 4, 8, 15, 304, 102 );
        }
        LogHelper.log( TAG, 1, "Starting delete : Input type : " + input.toString() );
        int[] types = input.getInputTypes();
        if( hasSelection( types ) ) {
            // Any nonzero flag counts toward deleting everything, so {1,1,1,1,1,1} takes the
            // single-request path and {1,0,1,1,1,1} takes the per-type path.
            boolean deleteAll = true;
            for( int index = 0 ; index < 6 ; ++ index ) {
                if( 0 == types[index] ) {
                    deleteAll = false;
                    break;
                }
            }
            // If the check throws, no listener call or delete request has happened yet.
            verifyServer();

            if( null != listener ) {
                // The step is 100 divided by the flag sum with integer division, e.g. flags
                // {1,0,1,0,1,0} give 100 / 3 = 33.
                int size = types[0] + types[1] + types[2] + types[3] + types[4] + types[5];
                listener.setProgressStep( 100 / size );
            }
            // deleteAll runs verifyServer once more before its request.
            return deleteAll ? deleteAll( context, input ) : deleteSpecific( context, input );
        }
        // Reached when no flag equals 1, e.g. all zeros or {2,2,2,2,2,2}; this also returns a
        // result instead of throwing.
        LogHelper.log( TAG, 5, "Delete failed : Nothing to delete" );
        return ResultFactory.createResult( 4, 8, 15, 315, 315 );
    }

    /**
     * Returns true if user has any data selection for delete.
     * 
     * @param types selection flag for each data type.
     * 
     * @return boolean <code>true</code> if user has any selection for delete.
     */
    private boolean hasSelection(int[] types) {
        boolean makeABackup = false;
        // Only the value 1 counts as a selection; the loop stops at the first 1 it finds.
        for( int type : types ) {
            if( 1 == type ) {
                makeABackup = true;
                break;
            }
        }
        return makeABackup;
    }

    /**
     * Deletes the backup data of each selected data type on the server, one request per type.
     * 
     * @param context current application context.
     * @param input {@link BackupInput}.
     * 
     * @return {@link BackupResult}.
     * 
     * @throws ErrorCodeException if any step goes wrong.
     */
    private BackupResult deleteSpecific(Context context, BackupInput input) throws ErrorCodeException {
        LogHelper.log( TAG, 3, "Deleting specific backup data from server" );
        int[] types = input.getInputTypes();
        // Repeats the shape check from deleteBackup; on failure it returns a result whose error
        // code differs from the one returned there.
        if( input == null || types == null || 6 != types.length ) {
            LogHelper.log( TAG, 5, "Delete failed : Invalid input" );
            return ResultFactory.createResult( 4, 8, 15, 315, 102 );
        }
        if( null != listener ) {
            // The fixed progress values 5 and 10 are sent before any request; 55 follows each
            // per-type request and 70 comes once at the end.
            listener.onProgress( 8, 16, 5 );
            listener.onProgress( 8, 16, 10 );
        }
        for( int index = 0 ; index < 6 ; ++ index ) {
            // The check runs on all six iterations, selected or not, so a failing check ends the
            // loop even where the type would be skipped.
            verifyServer();
            if( 1 == types[index] ) {
                LogHelper.log( TAG, 1, "Deleting backup data for type : " + ( index + 1 ) );
                // The server type id is index + 1, so the flag at index 0 deletes type 1 and the
                // flag at index 5 deletes type 6; the application context is passed, not the
                // caller's context.
                TransferTask response = SdkCore.createRequestForRange( context.getApplicationContext(), ( index + 1 ), input.getCount() );
                if( null != listener ) {
                    listener.onProgress( 8, 16, 55 );
                }
                // An exception here abandons the remaining types; types already deleted earlier in
                // the loop stay deleted, and their per-type results have already gone to the
                // listener.
                if( null == response ) {
                    LogHelper.log( TAG, 5, "Error(Empty response) while deleting backup data for type : " + ( index + 1 ) );
                    throw new ErrorCodeException( "Empty server response ", 306, 100 );
                } else if( 2 == response.getPosition() ) {
                    // Error code 307 is rethrown with the fixed pair 307 and 101; any other code
                    // is passed through as both codes of the exception.
                    if( 307 == response.getErrorCode() ) {
                        throw new ErrorCodeException( "Internet not available ", 307, 101 );
                    } else {
                        throw new ErrorCodeException( "Unknown server response : " + response.getErrorCode(), response.getErrorCode(), response.getErrorCode() );
                    }
                }
                verifyServer();
                // Each branch builds the same result apart from the data type, which equals index
                // + 1, and reports it with the fixed value 115.
                if( 1 == ( index + 1 ) ) {
                    BackupResult result = ResultFactory.createSimpleResult( 4, 1, 13, -1 );
                    reportProgress( input, result, 115 );
                } else if( 2 == ( index + 1 ) ) {
                    BackupResult result = ResultFactory.createSimpleResult( 4, 2, 13, -1 );
                    reportProgress( input, result, 115 );
                } else if( 3 == ( index + 1 ) ) {
                    BackupResult result = ResultFactory.createSimpleResult( 4, 3, 13, -1 );
                    reportProgress( input, result, 115 );
                } else if( 4 == ( index + 1 ) ) {
                    BackupResult result = ResultFactory.createSimpleResult( 4, 4, 13, -1 );
                    reportProgress( input, result, 115 );
                } else if( 5 == ( index + 1 ) ) {
                    BackupResult result = ResultFactory.createSimpleResult( 4, 5, 13, -1 );
                    reportProgress( input, result, 115 );
                } else if( 6 == ( index + 1 ) ) {
                    BackupResult result = ResultFactory.createSimpleResult( 4, 6, 13, -1 );
                    reportProgress( input, result, 115 );
                }
            }
        }
        LogHelper.log( TAG, 1, "DeleteCore : Delete success" );
        if( null != listener ) {
            listener.onProgress( 8, 16, 70 );
        }
        // The overall result carries data type 8 with status 13 and error code -1, the same values
        // createSimpleResult(4, 8, 13, -1) would give.
        BackupResult result = new BackupResult( 4, 8 );
        result.setStatus( 13 );
        result.setErrorCode( -1 );
        return result;
    }

    /**
     * Checks the backend service state. If the check fails, resume is called and the error
     * is passed on.
     * 
     * @throws ErrorCodeException if the check fails.
     */
    private void verifyServer() throws ErrorCodeException {
        try {
            SdkEntry.pause();
        } catch (ErrorCodeException e) {
            SdkEntry.resume();
            throw e;
        }
    }

    /**
     * Passes the result of a deleted data type to the listener.
     * 
     * @param backupResult {@link BackupResult}
     * @param percentage total percentage data.
     */
    private void reportProgress(BackupInput input, BackupResult backupResult, final int percentage) {
        if( null != listener ) {
            // The percentage is forwarded as given; deleteSpecific always passes 115.
            listener.onResult( backupResult, percentage );
        }
    }

    /**
     * Deletes all backup data on the server with a single request.
     * 
     * @param context current application context.
     * @param input {@link BackupInput}.
     * 
     * @return {@link BackupResult}.
     * 
     * @throws ErrorCodeException if any step goes wrong.
     */
    private BackupResult deleteAll(Context context, BackupInput input) throws ErrorCodeException {
        LogHelper.log( TAG, 1, "Deleting all backup data from server" );
        verifyServer();
        if( null != listener ) {
            listener.onProgress( 8, 16, 5 );
            listener.onProgress( 8, 16, 10 );
        }
        // One request covers all types, and unlike deleteSpecific it receives the caller's context
        // as passed.
        TransferTask response = SdkCore.createRequestForType( context, input.getCount() );
        if( null != listener ) {
            listener.onProgress( 8, 16, 55 );
        }
        // The result is built before the response check but is returned only on the success
        // branch; every other outcome throws.
        BackupResult backupResult = new BackupResult( 4, 8 );
        if( null == response ) {
            throw new ErrorCodeException( "Empty server response ", 306, 100 );
        } else if( 1 == response.getPosition() ) {
            if( null != listener ) {
                listener.onProgress( 8, 16, 70 );
            }
            backupResult.setStatus( 13 );
            backupResult.setErrorCode( -1 );
        } else if( 307 == response.getErrorCode() ) {
            throw new ErrorCodeException( "Internet not available ", 307, 101 );
        } else {
            throw new ErrorCodeException( "Unknown server response : " + response.getErrorCode(), response.getErrorCode(), response.getErrorCode() );
        }
        return backupResult;
    }

    /**
     * Loads the size and count of the backup data present on the server for each data type.
     * 
     * @param context current {@link Context}
     * 
     * @return <code>BackupResult</code> with the size details per data type, or the error on failure.
     */
    BackupResult initializeDelete(Context context) {
        LogHelper.log( TAG, 3, "Initializing delete" );
        BackupResult backupResult = new BackupResult( 4, 8 );
        TransferTask response = SdkEntry.loadDefinitions( context );
        // A null response gives status 15 with no error code or skipped count set; position 2
        // gives status 15 and copies the response's error code and its priority into the skipped
        // count.
        if( null == response || 2 == response.getPosition() ) {
            backupResult.setStatus( 15 );
            if( null != response ) {
                backupResult.setErrorCode( response.getErrorCode() );
                backupResult.setSkippedCount( response.getPriority() );
            }
            return backupResult;
        }
        // Status 16 is overwritten by 14 before the method returns, so a successful caller sees
        // 14.
        backupResult.setStatus( 16 );
        long contactBlockSize = 0L;
        long calendarBlockSize = 0L;
        long smsBlockSize = 0L;
        long pictureBlockSize = 0L;
        long musicBlockSize = 0L;
        long videoBlockSize = 0L;
        int contactCount = 0;
        int calendarCount = 0;
        int smsCount = 0;
        int pictureCount = 0;
        int musicCount = 0;
        int videoCount = 0;
        ArrayList<BlockRef> blockRefs = SdkCore.getEngine().getBlocks();
        // The engine's blocks are read only when there are exactly six; any other count leaves
        // every size and count at zero and still returns status 14.
        if( 6 == blockRefs.size() ) {
            // A value of -1 is mapped to 0 so it cannot lower the total, e.g. block 0 with size -1
            // and count -1 reports size 0 and count 0.
            contactBlockSize = ( -1L == blockRefs.get( 0 ).getBlockSize() ) ? 0L : blockRefs.get( 0 ).getBlockSize();
            calendarBlockSize = ( -1L == blockRefs.get( 1 ).getBlockSize() ) ? 0L : blockRefs.get( 1 ).getBlockSize();
            smsBlockSize = ( -1L == blockRefs.get( 2 ).getBlockSize() ) ? 0L : blockRefs.get( 2 ).getBlockSize();
            pictureBlockSize = ( -1L == blockRefs.get( 3 ).getBlockSize() ) ? 0L : blockRefs.get( 3 ).getBlockSize();
            musicBlockSize = ( -1L == blockRefs.get( 4 ).getBlockSize() ) ? 0L : blockRefs.get( 4 ).getBlockSize();
            videoBlockSize = ( -1L == blockRefs.get( 5 ).getBlockSize() ) ? 0L : blockRefs.get( 5 ).getBlockSize();
            contactCount = ( -1 == blockRefs.get( 0 ).getBlockCount() ) ? 0 : blockRefs.get( 0 ).getBlockCount();
            calendarCount = ( -1 == blockRefs.get( 1 ).getBlockCount() ) ? 0 : blockRefs.get( 1 ).getBlockCount();
            smsCount = ( -1 == blockRefs.get( 2 ).getBlockCount() ) ? 0 : blockRefs.get( 2 ).getBlockCount();
            pictureCount = ( -1 == blockRefs.get( 3 ).getBlockCount() ) ? 0 : blockRefs.get( 3 ).getBlockCount();
            musicCount = ( -1 == blockRefs.get( 4 ).getBlockCount() ) ? 0 : blockRefs.get( 4 ).getBlockCount();
            videoCount = ( -1 == blockRefs.get( 5 ).getBlockCount() ) ? 0 : blockRefs.get( 5 ).getBlockCount();
        }
        // The sizes go through SizeFormatter for the log lines only; the map below keeps the raw
        // long values.
        LogHelper.log( TAG, 1, "After initialize delete size : Contact : " + SizeFormatter.formatDouble( contactBlockSize ) );
        LogHelper.log( TAG, 1, "After initialize delete size : Calendar : " + SizeFormatter.formatDouble( calendarBlockSize ) );
        LogHelper.log( TAG, 1, "After initialize delete size : SMS : " + SizeFormatter.formatDouble( smsBlockSize ) );
        LogHelper.log( TAG, 1, "After initialize delete size : Picture : " + SizeFormatter.formatDouble( pictureBlockSize ) );
        LogHelper.log( TAG, 1, "After initialize delete size : Music : " + SizeFormatter.formatDouble( musicBlockSize ) );
        LogHelper.log( TAG, 1, "After initialize delete size : Video : " + SizeFormatter.formatDouble( videoBlockSize ) );

        // Keys 1 to 6 follow block order 0 to 5 and match the type ids that deleteSpecific sends
        // as index + 1.
        HashMap<Integer, SizeDetails> sizeMap = new HashMap<Integer, SizeDetails>();
        SizeDetails contactSizeDetails = new SizeDetails( 1, contactBlockSize, contactCount );
        sizeMap.put( 1, contactSizeDetails );

        SizeDetails calendarSizeDetails = new SizeDetails( 2, calendarBlockSize, calendarCount );
        sizeMap.put( 2, calendarSizeDetails );

        SizeDetails smsSizeDetails = new SizeDetails( 3, smsBlockSize, smsCount );
        sizeMap.put( 3, smsSizeDetails );

        SizeDetails pictureSizeDetails = new SizeDetails( 4, pictureBlockSize, pictureCount );
        sizeMap.put( 4, pictureSizeDetails );

        SizeDetails musicSizeDetails = new SizeDetails( 5, musicBlockSize, musicCount );
        sizeMap.put( 5, musicSizeDetails );

        SizeDetails videoSizeDetails = new SizeDetails( 6, videoBlockSize, videoCount );
        sizeMap.put( 6, videoSizeDetails );

        backupResult.setSizeDetailsByType( sizeMap );
        // The total is the sum of the six counts after the -1 mapping, e.g. counts 10, -1, 5, 0,
        // 0, 2 give 10 + 0 + 5 + 0 + 0 + 2 = 17.
        backupResult.setTotalFileCountForBackup( contactCount + calendarCount + smsCount + pictureCount + musicCount + videoCount );
        backupResult.setStatus( 14 );
        return backupResult;
    }
}
