/*
 * An immutable file-list row whose work id is parsed on demand.
 */
package data;

import java.util.UUID;

/**
 * One row of the app's file list: the file's name and mime type, the block id of its stored data
 * (0 until stored), the id of the work that stores it (null once the work ended) and its size.
 */
public record FileInfo(long idx, String name, String mimeType, long cid, String work, long size) {

    /**
     * Null without work; a malformed string makes fromString throw.
     */
    public UUID workId() {
        return work == null ? null : UUID.fromString(work);
    }
}
