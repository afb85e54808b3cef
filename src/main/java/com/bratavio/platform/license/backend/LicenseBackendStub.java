package com.bratavio.platform.license.backend;

/* package */class LicenseBackendStub {
    // EMPTY
}
