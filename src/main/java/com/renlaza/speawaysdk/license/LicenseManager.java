/*
 * Per-plugin licence contract: activate and verify answer asynchronously through futures, while
 * getCached and isValid return their values directly.
 */
package com.renlaza.speawaysdk.license;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/** Activates and verifies one plugin's licence. */
public interface LicenseManager {

    CompletableFuture<ActivationResult> activate(int serverPort);

    CompletableFuture<LicenseResult> verify();

    Optional<LicenseResult> getCached();

    boolean isValid();

    void shutdown();
}
