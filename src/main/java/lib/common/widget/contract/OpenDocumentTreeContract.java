package lib.common.widget.contract;

import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Picks a folder through the system document picker (a document tree URI).
 */
public class OpenDocumentTreeContract extends ActivityResultContracts.OpenDocumentTree {
}
