/*
 * Pairs the background task's result Bundle with the ExportParams that produced it.
 */
package com.pritavex.utilities.export;

import android.os.Bundle;

public final class ExportResult {
    final Bundle result;
    final ExportParams params;

    public ExportResult(Bundle result, ExportParams params) {
        this.result = result;
        this.params = params;
    }
}
