package com.daldato.appupdate;

/**
 * Accepts plain APK file names: letters, digits, '_', '.' and '-', ending in ".apk".
 */
class FileNameValidator {

    /**
     * \w allows letters, digits and '_'. No '/' is allowed, so no directory part can slip in.
     * ".apk" is case-sensitive, so "a.APK" fails.
     */
    static boolean isValid(String fileName) {
        return fileName != null && fileName.matches("[\\w.-]+\\.apk");
    }
}
