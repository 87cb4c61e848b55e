package com.privotix.unityplugin;

/**
 * Outcome of copying the split native libraries (MultiLibraryManager.copy): an error code and
 * its message, "" when the copy succeeded.
 */
public class CopySOResult {
    public enum eErrorCode {
        kCopySO_Error_OK,
        kCopySO_Error_Error,
        kCopySO_Error_Files_Empty,
        kCopySO_Error_Logic_Copy,
        kCopySO_Error_Metadata_Copy,
        kCopySO_Error_File_Copy,
    }

    public eErrorCode errorCode = eErrorCode.kCopySO_Error_Error;
    public String errorMessage = "";

    public void setError(eErrorCode code, String message) {
        errorCode = code;
        errorMessage = message;
    }
}
