/*
 * Passes the MIME type to ActivityResultContracts.CreateDocument; the launch input is the
 * suggested file name and the result is a Uri.
 */
package lib.kit.ui.result;

import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Asks the system document picker for a new document of the MIME type, by suggested name.
 */
public class CreateDocumentContract extends ActivityResultContracts.CreateDocument {
    public CreateDocumentContract(String mimeType) {
        super(mimeType);
    }
}
