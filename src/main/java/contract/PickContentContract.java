package contract;

import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Picks one piece of content of the given MIME type (e.g. "image/*") through the system picker
 * and returns its Uri, or null when the user backs out. No storage permission is needed.
 */
public class PickContentContract extends ActivityResultContracts.GetContent {
}
