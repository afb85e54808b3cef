package com.bratavio.registerapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/**
 * The register the licence rests on: a registration request goes out encrypted, a reply that
 * does not decode or that refuses leaves the product unregistered, and a product key of the right
 * length is refused without a product record to check it against.
 */
public class RegisterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String registerPath;

    @Before
    public void setUp() throws Exception {
        registerPath = folder.newFolder("register").getPath();
    }

    /** Sends a registration request as LicenseManager.register does; returns its reply handler. */
    private RegistrationResponse sendRegistration() {
        RegisterInfo registerInfo = new RegisterInfo();
        registerInfo.strIMEI = "356938035643809";
        registerInfo.strUserName = "user";
        RegisterStatus status = new RegisterStatus();
        RegistrationRequest request = new RegistrationRequest();
        assertTrue(request.SetPath(registerPath, status));
        request.setRegisterInfo(registerInfo);
        String data = request.getRegistrationData(status);
        assertNotNull(data);
        assertFalse(data.contains("356938035643809"));
        RegistrationResponse response = new RegistrationResponse();
        assertTrue(response.SetPath(registerPath, status));
        return response;
    }

    private boolean isActivated() {
        return new InfoRI(registerPath).IsActivated("", 5, new RegisterStatus());
    }

    @Test
    public void replyThatDoesNotDecodeGivesDecryptionError() {
        RegisterStatus status = new RegisterStatus();
        assertFalse(sendRegistration().activate("<html>Service unavailable</html>", status));
        assertEquals(RegisterStatusCode.REGISTRATION_STATUS_RESPONSE_DECRYPTION_FAIL, status.iStatusCode);
        assertFalse(isActivated());
    }

    @Test
    public void refusedRegistrationShowsRefusalAndWritesNoLicence() {
        String refusal = new QueryCodec(RegistrationConstants.ENCRYPTION_KEY)
                .decodeQuery("{\"status\":0,\"errorCode\":400,\"errorDesc\":\"Invalid key\"}");
        RegisterStatus status = new RegisterStatus();
        assertFalse(sendRegistration().activate(refusal, status));
        assertEquals(RegisterStatusCode.REGISTRATION_STATUS_PK_NOT_APPLICABLE, status.iStatusCode);
        assertEquals("Invalid product key.", status.strDescription);
        assertFalse(new File(registerPath, RegistrationConstants.FILENAME_ANDACT).exists());
        assertFalse(isActivated());
    }

    @Test
    public void malformedProductKeysAreRefused() {
        InfoRI info = new InfoRI(registerPath);
        // Right length, but no product record to check it against.
        assertFalse(info.isValidKeyType("A1B2C-3D4E5-F6G7H-8J9K0", 1));
    }
}
