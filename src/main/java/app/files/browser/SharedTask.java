package app.files.browser;

import dev.kit.download.data.model.TaskRequest;

/** A file found in the shared downloads folder that no task of the store wrote. */
public class SharedTask extends TaskRequest {
}
