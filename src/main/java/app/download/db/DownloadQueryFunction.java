/*
 * Implements a single Function1 that either tests one object against an integer key or, given a
 * SQLiteConnection, reads hlsdownload rows whose uid equals that key into DownloadEntity objects.
 * Both the query type and the key are fixed at construction, so an instance does the same kind of
 * work on every call. The query path works in order. It prepares a statement, binds the key, and
 * resolves each column index once. It then steps through the rows, building one entity per row,
 * and closes the statement in a finally block whether the read succeeds or throws.
 */
package app.download.db;

import com.code.app.downloader.hls.HlsDownloadTask;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import entity.DownloadEntity;

/**
 * One function whose work is picked by queryType (0 and 1, the Fetch2 requests queries, are in
 * DownloadQueryFunction.library.java). 2 and 5 test an HlsDownloadTask's downloadId, and 3 and 4
 * test a DownloadEntity's uid. Any other value loads hlsdownload rows with uid = key. The object
 * passed to invoke must have the type its case casts to, or a ClassCastException follows.
 */
public final class DownloadQueryFunction implements kotlin.jvm.functions.Function1<Object, Object> {
    // Selects which query or match the function runs.
    public final int queryType;
    /**
     * The value compared with downloadId or uid in the match cases, and the value bound to the uid
     * placeholder in the query branch.
     */
    public final int key;


    /**
     * The first argument becomes key and the second queryType, the reverse of field order; for
     * example new DownloadQueryFunction(7, 3) matches a DownloadEntity whose uid is 7.
     */
    public DownloadQueryFunction(int j, int i) {
        queryType = i;
        key = j;
    }

    @Override
    public final Object invoke(Object obj) {
        // Cases 2 to 5 return a Boolean; the query case returns a list.
        switch (queryType) {
            case 2:
                // Compares the task's download id with key and autoboxes the result; with key 7, a
                // task whose id is 7 yields TRUE and any other id yields FALSE.
                return ((HlsDownloadTask) obj).getDownloadId() == key;
            case 3:
                // The same int comparison against the entity's uid, so the argument must be a
                // DownloadEntity here.
                return ((DownloadEntity) obj).getUid() == key;
            case 4:
                return ((DownloadEntity) obj).getUid() == key;
            case 5:
                return ((HlsDownloadTask) obj).getDownloadId() == key;
            // Reached for every queryType other than 2 to 5, which in this switch includes 0 and
            // 1, so in all those cases the argument must be a SQLiteConnection.
            default: {
                // The connection is only used to prepare the statement; this method never closes
                // it, so its lifetime stays with the caller.
                SQLiteConnection _connection = (SQLiteConnection) obj;
                int j = key;
                // LIMIT 1 caps the list at one entity; the list is empty when no uid matches.
                String _sql = "SELECT * FROM hlsdownload WHERE uid = ? LIMIT 1";
                // The prepared statement must be closed after use; the try that follows ensures
                // that even if binding, a column lookup or a row read throws.
                SQLiteStatement _stmt = _connection.prepare(_sql);
                try {
                    // Placeholder indices start at 1; the int key is widened to long, so a key of
                    // -3 binds as -3L.
                    _stmt.bindLong(1, ((long)j));
                    // Each lookup turns a column name into its position in the SELECT * result
                    // once, before any row is read; if any of these 33 columns is missing from the
                    // table, getColumnIndexOrThrow throws before the loop starts.
                    int _cursorIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
                    int _cursorIndexOfUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "url");
                    int _cursorIndexOfOrigUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "orig_url");
                    int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
                    int _cursorIndexOfFile = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file");
                    int _cursorIndexOfThumbnail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "thumbnail");
                    int _cursorIndexOfGroupUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_uid");
                    int _cursorIndexOfGroupTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group_title");
                    int _cursorIndexOfMimeType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mime_type");
                    int _cursorIndexOfIsImage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isImage");
                    int _cursorIndexOfIsVideo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isVideo");
                    int _cursorIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
                    int _cursorIndexOfMetadata = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "metadata");
                    int _cursorIndexOfDownloadedBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "downloadedBytes");
                    int _cursorIndexOfTotalSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalSize");
                    int _cursorIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
                    int _cursorIndexOfTotalSegments = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "totalSegments");
                    int _cursorIndexOfDownloadedSegments = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "downloadedSegments");
                    int _cursorIndexOfDownloadedSegmentsFilePos = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "downloadedSegmentsFilePos");
                    int _cursorIndexOfRegionLength = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "regionLength");
                    int _cursorIndexOfRegionStart = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "regionStart");
                    int _cursorIndexOfRegionEnd = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "regionEnd");
                    int _cursorIndexOfFileUri = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fileUri");
                    int _cursorIndexOfBandwidth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bandwidth");
                    int _cursorIndexOfMediaUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mediaUrl");
                    int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
                    int _cursorIndexOfDownloadParentId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "downloadParentId");
                    int _cursorIndexOfMediaDownloadedBytes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mediaDownloadedBytes");
                    int _cursorIndexOfMediaTotalSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mediaTotalSize");
                    int _cursorIndexOfMediaStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mediaStatus");
                    int _cursorIndexOfMediaTotalSegments = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mediaTotalSegments");
                    int _cursorIndexOfMediaDownloadedSegments = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mediaDownloadedSegments");
                    int _cursorIndexOfMediaDownloadedSegmentsFilePos = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mediaDownloadedSegmentsFilePos");
                    // Gets one entity per row; it is returned empty, not null, when no uid
                    // matches.
                    java.util.ArrayList<DownloadEntity> _result = new java.util.ArrayList<>();
                    // step() moves to the next row and returns false once the rows run out, so the
                    // body never runs when nothing matches.
                    while(_stmt.step()) {
                        final DownloadEntity _item;
                        final int _tmpUid;
                        // The (int) cast keeps only the low 32 bits of the stored long, so
                        // 4294967297 would become 1; every int column below is read the same way.
                        _tmpUid = (int)(_stmt.getLong(_cursorIndexOfUid));
                        final String _tmpUrl;
                        // Text columns are tested with isNull first so a SQL NULL reaches the
                        // entity as a Java null rather than being read as text.
                        if (_stmt.isNull(_cursorIndexOfUrl)) {
                            _tmpUrl = null;
                        }
                        else {
                            _tmpUrl = _stmt.getText(_cursorIndexOfUrl);
                        }
                        final String _tmpOrigUrl;
                        if (_stmt.isNull(_cursorIndexOfOrigUrl)) {
                            _tmpOrigUrl = null;
                        }
                        else {
                            _tmpOrigUrl = _stmt.getText(_cursorIndexOfOrigUrl);
                        }
                        final String _tmpTitle;
                        if (_stmt.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        }
                        else {
                            _tmpTitle = _stmt.getText(_cursorIndexOfTitle);
                        }
                        final String _tmpFile;
                        if (_stmt.isNull(_cursorIndexOfFile)) {
                            _tmpFile = null;
                        }
                        else {
                            _tmpFile = _stmt.getText(_cursorIndexOfFile);
                        }
                        final String _tmpThumbnail;
                        if (_stmt.isNull(_cursorIndexOfThumbnail)) {
                            _tmpThumbnail = null;
                        }
                        else {
                            _tmpThumbnail = _stmt.getText(_cursorIndexOfThumbnail);
                        }
                        final String _tmpGroupUid;
                        if (_stmt.isNull(_cursorIndexOfGroupUid)) {
                            _tmpGroupUid = null;
                        }
                        else {
                            _tmpGroupUid = _stmt.getText(_cursorIndexOfGroupUid);
                        }
                        final String _tmpGroupTitle;
                        if (_stmt.isNull(_cursorIndexOfGroupTitle)) {
                            _tmpGroupTitle = null;
                        }
                        else {
                            _tmpGroupTitle = _stmt.getText(_cursorIndexOfGroupTitle);
                        }
                        final String _tmpMimeType;
                        if (_stmt.isNull(_cursorIndexOfMimeType)) {
                            _tmpMimeType = null;
                        }
                        else {
                            _tmpMimeType = _stmt.getText(_cursorIndexOfMimeType);
                        }
                        final boolean _tmpIsImage;
                        final int _tmp;
                        _tmp = (int)(_stmt.getLong(_cursorIndexOfIsImage));
                        // Flags are stored as integers; any nonzero value, for example 2, maps to
                        // true and only 0 maps to false.
                        _tmpIsImage = _tmp != 0;
                        final boolean _tmpIsVideo;
                        final int _tmp_1;
                        _tmp_1 = (int)(_stmt.getLong(_cursorIndexOfIsVideo));
                        _tmpIsVideo = _tmp_1 != 0;
                        final long _tmpCreatedAt;
                        // Long columns read without an isNull test reach the entity as primitives,
                        // unlike the boxed Long columns further down.
                        _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt);
                        final String _tmpMetadata;
                        if (_stmt.isNull(_cursorIndexOfMetadata)) {
                            _tmpMetadata = null;
                        }
                        else {
                            _tmpMetadata = _stmt.getText(_cursorIndexOfMetadata);
                        }
                        final long _tmpDownloadedBytes;
                        _tmpDownloadedBytes = _stmt.getLong(_cursorIndexOfDownloadedBytes);
                        final long _tmpTotalSize;
                        _tmpTotalSize = _stmt.getLong(_cursorIndexOfTotalSize);
                        final String _tmpStatus;
                        if (_stmt.isNull(_cursorIndexOfStatus)) {
                            _tmpStatus = null;
                        }
                        else {
                            _tmpStatus = _stmt.getText(_cursorIndexOfStatus);
                        }
                        final int _tmpTotalSegments;
                        _tmpTotalSegments = (int)(_stmt.getLong(_cursorIndexOfTotalSegments));
                        final int _tmpDownloadedSegments;
                        _tmpDownloadedSegments = (int)(_stmt.getLong(_cursorIndexOfDownloadedSegments));
                        final long _tmpDownloadedSegmentsFilePos;
                        _tmpDownloadedSegmentsFilePos = _stmt.getLong(_cursorIndexOfDownloadedSegmentsFilePos);
                        // The region values are boxed Long, so a NULL column stays null instead of
                        // being turned into a number.
                        final Long _tmpRegionLength;
                        if (_stmt.isNull(_cursorIndexOfRegionLength)) {
                            _tmpRegionLength = null;
                        }
                        else {
                            _tmpRegionLength = _stmt.getLong(_cursorIndexOfRegionLength);
                        }
                        final Long _tmpRegionStart;
                        if (_stmt.isNull(_cursorIndexOfRegionStart)) {
                            _tmpRegionStart = null;
                        }
                        else {
                            _tmpRegionStart = _stmt.getLong(_cursorIndexOfRegionStart);
                        }
                        final Long _tmpRegionEnd;
                        if (_stmt.isNull(_cursorIndexOfRegionEnd)) {
                            _tmpRegionEnd = null;
                        }
                        else {
                            _tmpRegionEnd = _stmt.getLong(_cursorIndexOfRegionEnd);
                        }
                        final String _tmpFileUri;
                        if (_stmt.isNull(_cursorIndexOfFileUri)) {
                            _tmpFileUri = null;
                        }
                        else {
                            _tmpFileUri = _stmt.getText(_cursorIndexOfFileUri);
                        }
                        // Bandwidth follows the same boxed Long pattern, keeping NULL distinct
                        // from zero.
                        final Long _tmpBandwidth;
                        if (_stmt.isNull(_cursorIndexOfBandwidth)) {
                            _tmpBandwidth = null;
                        }
                        else {
                            _tmpBandwidth = _stmt.getLong(_cursorIndexOfBandwidth);
                        }
                        final String _tmpMediaUrl;
                        if (_stmt.isNull(_cursorIndexOfMediaUrl)) {
                            _tmpMediaUrl = null;
                        }
                        else {
                            _tmpMediaUrl = _stmt.getText(_cursorIndexOfMediaUrl);
                        }
                        final int _tmpType;
                        _tmpType = (int)(_stmt.getLong(_cursorIndexOfType));
                        final int _tmpDownloadParentId;
                        _tmpDownloadParentId = (int)(_stmt.getLong(_cursorIndexOfDownloadParentId));
                        final long _tmpMediaDownloadedBytes;
                        _tmpMediaDownloadedBytes = _stmt.getLong(_cursorIndexOfMediaDownloadedBytes);
                        final long _tmpMediaTotalSize;
                        _tmpMediaTotalSize = _stmt.getLong(_cursorIndexOfMediaTotalSize);
                        final String _tmpMediaStatus;
                        if (_stmt.isNull(_cursorIndexOfMediaStatus)) {
                            _tmpMediaStatus = null;
                        }
                        else {
                            _tmpMediaStatus = _stmt.getText(_cursorIndexOfMediaStatus);
                        }
                        final int _tmpMediaTotalSegments;
                        _tmpMediaTotalSegments = (int)(_stmt.getLong(_cursorIndexOfMediaTotalSegments));
                        final int _tmpMediaDownloadedSegments;
                        _tmpMediaDownloadedSegments = (int)(_stmt.getLong(_cursorIndexOfMediaDownloadedSegments));
                        final long _tmpMediaDownloadedSegmentsFilePos;
                        _tmpMediaDownloadedSegmentsFilePos = _stmt.getLong(_cursorIndexOfMediaDownloadedSegmentsFilePos);
                        // The 33 arguments are positional and follow DownloadEntity's constructor
                        // order; swapping two values of the same type, such as regionStart and
                        // regionEnd, would still compile but would store each in the other's
                        // field.
                        _item = new DownloadEntity(_tmpUid, _tmpUrl, _tmpOrigUrl, _tmpTitle, _tmpFile, _tmpThumbnail, _tmpGroupUid, _tmpGroupTitle, _tmpMimeType, _tmpIsImage, _tmpIsVideo, _tmpCreatedAt, _tmpMetadata, _tmpDownloadedBytes, _tmpTotalSize, _tmpStatus, _tmpTotalSegments, _tmpDownloadedSegments, _tmpDownloadedSegmentsFilePos, _tmpRegionLength, _tmpRegionStart, _tmpRegionEnd, _tmpFileUri, _tmpBandwidth, _tmpMediaUrl, _tmpType, _tmpDownloadParentId, _tmpMediaDownloadedBytes, _tmpMediaTotalSize, _tmpMediaStatus, _tmpMediaTotalSegments, _tmpMediaDownloadedSegments, _tmpMediaDownloadedSegmentsFilePos);
                        _result.add(_item);
                    }
                    // The list is returned as Object to fit the Function1 signature, so callers
                    // must cast it back to a list of DownloadEntity.
                    final Object _tmpResult = _result;
                    return _tmpResult;
                }
                finally {
                    // Runs on every exit, including the return above and any exception, so the
                    // prepared statement does not outlive the call.
                    _stmt.close();
                }
            }
        }
    }
}
