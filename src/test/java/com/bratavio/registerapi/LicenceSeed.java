package com.bratavio.registerapi;

import com.bratavio.fileio.FileIO;

/**
 * A test's or script's own call into the app's licence store: writes the records that an accepted
 * activation leaves behind (RegistrationResponse's act/react path), so tries begin behind the
 * licence gate. The app's servers never grant this.
 */
public final class LicenceSeed {

    private LicenceSeed() {
    }

    /** Register info, then scanchk, then the licence file, as the act/react reply handler writes them. */
    public static boolean writeActivated(String registerPath, RegisterInfo info, String installationNumber,
                                         String expiryDdMMyy) {
        Register register = new Register(registerPath);
        info.strINo = installationNumber;
        if (!register.setRegisterInfo(info)) return false;
        Scanchk scanchk = register.FillScanchkInfo();
        scanchk.chOEMFreeTrial = "0";
        scanchk.strInstallationDate = register.GenerateActivationDate();
        if (!register.writeToScanchkFile(scanchk)) return false;
        Regact regact = register.FillLicenseInfo();
        regact.strExpiryDate = expiryDdMMyy;
        if (!register.createLicenseFile(regact)) return false;
        FileIO.DeleteFile(register.scanchkFilePath);
        return true;
    }
}
