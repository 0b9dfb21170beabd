package app.files.browser;

import dev.kit.download.data.model.TaskRequest;

/** A file a page handed over whole (a blob: or data: download); it is not in the task store. */
public class TemporaryTask extends TaskRequest {
}
