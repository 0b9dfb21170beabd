package lib.kit.ui.result;

import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Picks a document to open by MIME types (the system document picker).
 */
public class OpenDocumentContract extends ActivityResultContracts.OpenDocument {
}
