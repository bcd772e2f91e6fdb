package app.download.db;

import com.code.app.downloader.hls.HlsDownloadTask;

import model.DownloadConverters;

import entity.DownloadEntity;

/**
 * One function whose work is picked by queryType. 0 lists requests rows with _group = key, and 1
 * loads the requests row with _id = key. 2 and 5 test an HlsDownloadTask's downloadId, and 3 and 4
 * test a DownloadEntity's uid. Any other value loads hlsdownload rows with uid = key. The object
 * passed to invoke must have the type its case casts to, or a ClassCastException follows.
 */
public final class DownloadQueryFunction implements Ia.l_2 {
    // Selects which query or match the function runs.
    public final int queryType;
    /**
     * Group, row id or uid, depending on queryType; int range only, widened to long where it is
     * bound.
     */
    public final int key;

    /**
     * Argument order is (key, queryType), the reverse of the field order above; swapping them
     * still compiles but runs the wrong query.
     */
    public DownloadQueryFunction(MultiTypeHolder FastDownloadDao, int j, int i) {
        queryType = i;
        key = j;
    }

    /**
     * Same order as above: key first, queryType second.
     */
    public DownloadQueryFunction(int j, int i) {
        queryType = i;
        key = j;
    }

    @Override
    public final Object invoke(Object obj) {
        // Cases 2 to 5 return a Boolean; the query cases return a list, a single DownloadInfo or
        // null.
        switch (queryType) {
            case 0: {
                I0.a_2 _connection = (I0.a_2) obj;
                int j = key;
                // SELECT * ties the reads below to the column names of requests; a renamed column
                // has to be renamed in the lookups too.
                String _sql = "SELECT * FROM requests WHERE _group = ?";
                // The statement is closed in the finally block, both on normal return and when a
                // read or a converter throws.
                I0.c_2 _stmt = _connection.m0(_sql);
                try {
                    // Bound as the int key; case 1 and the default case widen it to long first.
                    _stmt.c(1, j);
                    // Positions are looked up by name once, before the row loop, and reused for
                    // every row.
                    int _cursorIndexOfId = androidx.room.util.a_2.h(_stmt, "_id");
                    int _cursorIndexOfNamespace = androidx.room.util.a_2.h(_stmt, "_namespace");
                    int _cursorIndexOfUrl = androidx.room.util.a_2.h(_stmt, "_url");
                    int _cursorIndexOfFile = androidx.room.util.a_2.h(_stmt, "_file");
                    int _cursorIndexOfGroup = androidx.room.util.a_2.h(_stmt, "_group");
                    int _cursorIndexOfPriority = androidx.room.util.a_2.h(_stmt, "_priority");
                    int _cursorIndexOfHeaders = androidx.room.util.a_2.h(_stmt, "_headers");
                    int _cursorIndexOfDownloaded = androidx.room.util.a_2.h(_stmt, "_written_bytes");
                    int _cursorIndexOfTotal = androidx.room.util.a_2.h(_stmt, "_total_bytes");
                    int _cursorIndexOfStatus = androidx.room.util.a_2.h(_stmt, "_status");
                    int _cursorIndexOfError = androidx.room.util.a_2.h(_stmt, "_error");
                    int _cursorIndexOfNetworkType = androidx.room.util.a_2.h(_stmt, "_network_type");
                    int _cursorIndexOfCreated = androidx.room.util.a_2.h(_stmt, "_created");
                    int _cursorIndexOfTag = androidx.room.util.a_2.h(_stmt, "_tag");
                    int _cursorIndexOfEnqueueAction = androidx.room.util.a_2.h(_stmt, "_enqueue_action");
                    int _cursorIndexOfIdentifier = androidx.room.util.a_2.h(_stmt, "_identifier");
                    int _cursorIndexOfDownloadOnEnqueue = androidx.room.util.a_2.h(_stmt, "_download_on_enqueue");
                    int _cursorIndexOfExtras = androidx.room.util.a_2.h(_stmt, "_extras");
                    int _cursorIndexOfAutoRetryMaxAttempts = androidx.room.util.a_2.h(_stmt, "_auto_retry_max_attempts");
                    int _cursorIndexOfAutoRetryAttempts = androidx.room.util.a_2.h(_stmt, "_auto_retry_attempts");
                    // A group with no rows gives an empty list, never null.
                    java.util.ArrayList<DownloadInfo> _result = new java.util.ArrayList<>();
                    while(_stmt.e0()) {
                        final DownloadInfo _item;
                        _item = new DownloadInfo();
                        final int _tmpId;
                        // The id is read as a long and narrowed to int, so only the low 32 bits
                        // survive: a stored 4294967297 arrives as 1.
                        _tmpId = (int)(_stmt.getLong(_cursorIndexOfId));
                        _item.setId(_tmpId);

                        final String _tmpNamespace;
                        // Only text columns are checked for NULL; a NULL text cell becomes a Java
                        // null on the item.
                        if (_stmt.isNull(_cursorIndexOfNamespace)) {
                            _tmpNamespace = null;
                        }
                        else {
                            _tmpNamespace = _stmt.Q(_cursorIndexOfNamespace);
                        }
                        _item.setNamespace(_tmpNamespace);

                        final String _tmpUrl;
                        if (_stmt.isNull(_cursorIndexOfUrl)) {
                            _tmpUrl = null;
                        }
                        else {
                            _tmpUrl = _stmt.Q(_cursorIndexOfUrl);
                        }
                        _item.setUrl(_tmpUrl);

                        final String _tmpFile;
                        if (_stmt.isNull(_cursorIndexOfFile)) {
                            _tmpFile = null;
                        }
                        else {
                            _tmpFile = _stmt.Q(_cursorIndexOfFile);
                        }
                        _item.setFile(_tmpFile);

                        final int _tmpGroup;
                        _tmpGroup = (int)(_stmt.getLong(_cursorIndexOfGroup));
                        _item.setGroup(_tmpGroup);

                        final int _tmp_priority;
                        _tmp_priority = (int)(_stmt.getLong(_cursorIndexOfPriority));
                        // Priority, status, error, network type and enqueue action are stored as
                        // ints, and these reads depend on the numbering DownloadConverters maps
                        // back.
                        _item.setPriority(DownloadConverters.toPriority(_tmp_priority));

                        final String _tmp_headers;
                        if (_stmt.isNull(_cursorIndexOfHeaders)) {
                            _tmp_headers = null;
                        }
                        else {
                            _tmp_headers = _stmt.Q(_cursorIndexOfHeaders);
                        }
                        // The nullable headers text goes to h_2.s unchanged; extras further down
                        // go to h_2.q instead.
                        _item.setHeaders(io.reactivex.rxjava3.internal.operators.observable.h_2.s(_tmp_headers));

                        final long _tmpDownloaded;
                        // The column is _written_bytes, while the property it fills is downloaded.
                        _tmpDownloaded = _stmt.getLong(_cursorIndexOfDownloaded);
                        _item.setDownloaded(_tmpDownloaded);

                        final long _tmpTotal;
                        _tmpTotal = _stmt.getLong(_cursorIndexOfTotal);
                        _item.setTotal(_tmpTotal);

                        final int _tmp_status;
                        _tmp_status = (int)(_stmt.getLong(_cursorIndexOfStatus));
                        _item.setStatus(DownloadConverters.toStatus(_tmp_status));

                        final int _tmp_error;
                        _tmp_error = (int)(_stmt.getLong(_cursorIndexOfError));
                        _item.setError(DownloadConverters.toError(_tmp_error));

                        final int _tmp_network_type;
                        _tmp_network_type = (int)(_stmt.getLong(_cursorIndexOfNetworkType));
                        _item.setNetworkType(DownloadConverters.toNetworkType(_tmp_network_type));

                        final long _tmpCreated;
                        _tmpCreated = _stmt.getLong(_cursorIndexOfCreated);
                        _item.setCreated(_tmpCreated);

                        final String _tmpTag;
                        if (_stmt.isNull(_cursorIndexOfTag)) {
                            _tmpTag = null;
                        }
                        else {
                            _tmpTag = _stmt.Q(_cursorIndexOfTag);
                        }
                        _item.setTag(_tmpTag);

                        final int _tmp_enqueue_action;
                        _tmp_enqueue_action = (int)(_stmt.getLong(_cursorIndexOfEnqueueAction));
                        _item.setEnqueueAction(DownloadConverters.toEnqueueAction(_tmp_enqueue_action));

                        final long _tmpIdentifier;
                        _tmpIdentifier = _stmt.getLong(_cursorIndexOfIdentifier);
                        _item.setIdentifier(_tmpIdentifier);

                        final boolean _tmpDownloadOnEnqueue;
                        final int _tmp;
                        _tmp = (int)(_stmt.getLong(_cursorIndexOfDownloadOnEnqueue));
                        // Stored as an integer flag: 0 reads as false, and any other value, 1 or 2
                        // alike, reads as true.
                        _tmpDownloadOnEnqueue = _tmp != 0;
                        _item.setDownloadOnEnqueue(_tmpDownloadOnEnqueue);

                        final String _tmp_extras;
                        if (_stmt.isNull(_cursorIndexOfExtras)) {
                            _tmp_extras = null;
                        }
                        else {
                            _tmp_extras = _stmt.Q(_cursorIndexOfExtras);
                        }
                        _item.setExtras(io.reactivex.rxjava3.internal.operators.observable.h_2.q(_tmp_extras));

                        final int _tmpAutoRetryMaxAttempts;
                        // Both retry counters are narrowed to int, like the id.
                        _tmpAutoRetryMaxAttempts = (int)(_stmt.getLong(_cursorIndexOfAutoRetryMaxAttempts));
                        _item.setAutoRetryMaxAttempts(_tmpAutoRetryMaxAttempts);

                        final int _tmpAutoRetryAttempts;
                        _tmpAutoRetryAttempts = (int)(_stmt.getLong(_cursorIndexOfAutoRetryAttempts));
                        _item.setAutoRetryAttempts(_tmpAutoRetryAttempts);
                        _result.add((DownloadInfo) _item);
                    }
                    // The static type widens to Object to fit invoke; the value is the ArrayList
                    // of DownloadInfo built above.
                    final Object _tmpResult = _result;
                    return _tmpResult;
                }
                finally {
                    _stmt.close();
                }
            }
            case 1: {
                I0.a_2 _connection = (I0.a_2) obj;
                int j = key;
                // Same column mapping as case 0, but for a single id.
                String _sql = "SELECT * FROM requests WHERE _id = ?";
                I0.c_2 _stmt = _connection.m0(_sql);
                try {
                    // Widened to long before binding; the value itself is unchanged.
                    _stmt.c(1, ((long)j));
                    int _cursorIndexOfId = androidx.room.util.a_2.h(_stmt, "_id");
                    int _cursorIndexOfNamespace = androidx.room.util.a_2.h(_stmt, "_namespace");
                    int _cursorIndexOfUrl = androidx.room.util.a_2.h(_stmt, "_url");
                    int _cursorIndexOfFile = androidx.room.util.a_2.h(_stmt, "_file");
                    int _cursorIndexOfGroup = androidx.room.util.a_2.h(_stmt, "_group");
                    int _cursorIndexOfPriority = androidx.room.util.a_2.h(_stmt, "_priority");
                    int _cursorIndexOfHeaders = androidx.room.util.a_2.h(_stmt, "_headers");
                    int _cursorIndexOfDownloaded = androidx.room.util.a_2.h(_stmt, "_written_bytes");
                    int _cursorIndexOfTotal = androidx.room.util.a_2.h(_stmt, "_total_bytes");
                    int _cursorIndexOfStatus = androidx.room.util.a_2.h(_stmt, "_status");
                    int _cursorIndexOfError = androidx.room.util.a_2.h(_stmt, "_error");
                    int _cursorIndexOfNetworkType = androidx.room.util.a_2.h(_stmt, "_network_type");
                    int _cursorIndexOfCreated = androidx.room.util.a_2.h(_stmt, "_created");
                    int _cursorIndexOfTag = androidx.room.util.a_2.h(_stmt, "_tag");
                    int _cursorIndexOfEnqueueAction = androidx.room.util.a_2.h(_stmt, "_enqueue_action");
                    int _cursorIndexOfIdentifier = androidx.room.util.a_2.h(_stmt, "_identifier");
                    int _cursorIndexOfDownloadOnEnqueue = androidx.room.util.a_2.h(_stmt, "_download_on_enqueue");
                    int _cursorIndexOfExtras = androidx.room.util.a_2.h(_stmt, "_extras");
                    int _cursorIndexOfAutoRetryMaxAttempts = androidx.room.util.a_2.h(_stmt, "_auto_retry_max_attempts");
                    int _cursorIndexOfAutoRetryAttempts = androidx.room.util.a_2.h(_stmt, "_auto_retry_attempts");
                    final Object _result;
                    // Only the first row is read; any further rows are left unread.
                    if (_stmt.e0()) {
                        final DownloadInfo _item;
                        _item = new DownloadInfo();
                        final int _tmpId;
                        _tmpId = (int)(_stmt.getLong(_cursorIndexOfId));
                        _item.setId(_tmpId);

                        final String _tmpNamespace;
                        if (_stmt.isNull(_cursorIndexOfNamespace)) {
                            _tmpNamespace = null;
                        }
                        else {
                            _tmpNamespace = _stmt.Q(_cursorIndexOfNamespace);
                        }
                        _item.setNamespace(_tmpNamespace);

                        final String _tmpUrl;
                        if (_stmt.isNull(_cursorIndexOfUrl)) {
                            _tmpUrl = null;
                        }
                        else {
                            _tmpUrl = _stmt.Q(_cursorIndexOfUrl);
                        }
                        _item.setUrl(_tmpUrl);

                        final String _tmpFile;
                        if (_stmt.isNull(_cursorIndexOfFile)) {
                            _tmpFile = null;
                        }
                        else {
                            _tmpFile = _stmt.Q(_cursorIndexOfFile);
                        }
                        _item.setFile(_tmpFile);

                        final int _tmpGroup;
                        _tmpGroup = (int)(_stmt.getLong(_cursorIndexOfGroup));
                        _item.setGroup(_tmpGroup);

                        final int _tmp_priority;
                        _tmp_priority = (int)(_stmt.getLong(_cursorIndexOfPriority));
                        _item.setPriority(DownloadConverters.toPriority(_tmp_priority));

                        final String _tmp_headers;
                        if (_stmt.isNull(_cursorIndexOfHeaders)) {
                            _tmp_headers = null;
                        }
                        else {
                            _tmp_headers = _stmt.Q(_cursorIndexOfHeaders);
                        }
                        _item.setHeaders(io.reactivex.rxjava3.internal.operators.observable.h_2.s(_tmp_headers));

                        final long _tmpDownloaded;
                        _tmpDownloaded = _stmt.getLong(_cursorIndexOfDownloaded);
                        _item.setDownloaded(_tmpDownloaded);

                        final long _tmpTotal;
                        _tmpTotal = _stmt.getLong(_cursorIndexOfTotal);
                        _item.setTotal(_tmpTotal);

                        final int _tmp_status;
                        _tmp_status = (int)(_stmt.getLong(_cursorIndexOfStatus));
                        _item.setStatus(DownloadConverters.toStatus(_tmp_status));

                        final int _tmp_error;
                        _tmp_error = (int)(_stmt.getLong(_cursorIndexOfError));
                        _item.setError(DownloadConverters.toError(_tmp_error));

                        final int _tmp_network_type;
                        _tmp_network_type = (int)(_stmt.getLong(_cursorIndexOfNetworkType));
                        _item.setNetworkType(DownloadConverters.toNetworkType(_tmp_network_type));

                        final long _tmpCreated;
                        _tmpCreated = _stmt.getLong(_cursorIndexOfCreated);
                        _item.setCreated(_tmpCreated);

                        final String _tmpTag;
                        if (_stmt.isNull(_cursorIndexOfTag)) {
                            _tmpTag = null;
                        }
                        else {
                            _tmpTag = _stmt.Q(_cursorIndexOfTag);
                        }
                        _item.setTag(_tmpTag);

                        final int _tmp_enqueue_action;
                        _tmp_enqueue_action = (int)(_stmt.getLong(_cursorIndexOfEnqueueAction));
                        _item.setEnqueueAction(DownloadConverters.toEnqueueAction(_tmp_enqueue_action));

                        final long _tmpIdentifier;
                        _tmpIdentifier = _stmt.getLong(_cursorIndexOfIdentifier);
                        _item.setIdentifier(_tmpIdentifier);

                        final boolean _tmpDownloadOnEnqueue;
                        final int _tmp;
                        _tmp = (int)(_stmt.getLong(_cursorIndexOfDownloadOnEnqueue));
                        _tmpDownloadOnEnqueue = _tmp != 0;
                        _item.setDownloadOnEnqueue(_tmpDownloadOnEnqueue);

                        final String _tmp_extras;
                        if (_stmt.isNull(_cursorIndexOfExtras)) {
                            _tmp_extras = null;
                        }
                        else {
                            _tmp_extras = _stmt.Q(_cursorIndexOfExtras);
                        }
                        _item.setExtras(io.reactivex.rxjava3.internal.operators.observable.h_2.q(_tmp_extras));

                        final int _tmpAutoRetryMaxAttempts;
                        _tmpAutoRetryMaxAttempts = (int)(_stmt.getLong(_cursorIndexOfAutoRetryMaxAttempts));
                        _item.setAutoRetryMaxAttempts(_tmpAutoRetryMaxAttempts);

                        final int _tmpAutoRetryAttempts;
                        _tmpAutoRetryAttempts = (int)(_stmt.getLong(_cursorIndexOfAutoRetryAttempts));
                        _item.setAutoRetryAttempts(_tmpAutoRetryAttempts);
                        _result = (DownloadInfo) _item;
                    }
                    else {
                        // No matching row yields null, not an empty list.
                        _result = null;
                    }
                    return _result;
                }
                finally {
                    _stmt.close();
                }
            }
            case 2:
                // Returns a boxed Boolean; case 5 performs the same test.
                return ((HlsDownloadTask) obj).downloadId == key;
            case 3:
                // Case 4 performs the same test on DownloadEntity.uid.
                return ((DownloadEntity) obj).uid == key;
            case 4:
                return ((DownloadEntity) obj).uid == key;
            case 5:
                return ((HlsDownloadTask) obj).downloadId == key;
            // Any queryType not listed above, negative values included, lands here.
            default: {
                I0.a_2 _connection = (I0.a_2) obj;
                int j = key;
                // LIMIT 1 caps the list at one entity, but the result stays a list that is empty
                // when no uid matches, unlike case 1, which returns null.
                String _sql = "SELECT * FROM hlsdownload WHERE uid = ? LIMIT 1";
                I0.c_2 _stmt = _connection.m0(_sql);
                try {
                    _stmt.c(1, ((long)j));
                    // hlsdownload uses plain column names, without the leading underscore used by
                    // requests.
                    int _cursorIndexOfUid = androidx.room.util.a_2.h(_stmt, "uid");
                    int _cursorIndexOfUrl = androidx.room.util.a_2.h(_stmt, "url");
                    int _cursorIndexOfOrigUrl = androidx.room.util.a_2.h(_stmt, "orig_url");
                    int _cursorIndexOfTitle = androidx.room.util.a_2.h(_stmt, "title");
                    int _cursorIndexOfFile = androidx.room.util.a_2.h(_stmt, "file");
                    int _cursorIndexOfThumbnail = androidx.room.util.a_2.h(_stmt, "thumbnail");
                    int _cursorIndexOfGroupUid = androidx.room.util.a_2.h(_stmt, "group_uid");
                    int _cursorIndexOfGroupTitle = androidx.room.util.a_2.h(_stmt, "group_title");
                    int _cursorIndexOfMimeType = androidx.room.util.a_2.h(_stmt, "mime_type");
                    int _cursorIndexOfIsImage = androidx.room.util.a_2.h(_stmt, "isImage");
                    int _cursorIndexOfIsVideo = androidx.room.util.a_2.h(_stmt, "isVideo");
                    int _cursorIndexOfCreatedAt = androidx.room.util.a_2.h(_stmt, "createdAt");
                    int _cursorIndexOfMetadata = androidx.room.util.a_2.h(_stmt, "metadata");
                    int _cursorIndexOfDownloadedBytes = androidx.room.util.a_2.h(_stmt, "downloadedBytes");
                    int _cursorIndexOfTotalSize = androidx.room.util.a_2.h(_stmt, "totalSize");
                    int _cursorIndexOfStatus = androidx.room.util.a_2.h(_stmt, "status");
                    int _cursorIndexOfTotalSegments = androidx.room.util.a_2.h(_stmt, "totalSegments");
                    int _cursorIndexOfDownloadedSegments = androidx.room.util.a_2.h(_stmt, "downloadedSegments");
                    int _cursorIndexOfDownloadedSegmentsFilePos = androidx.room.util.a_2.h(_stmt, "downloadedSegmentsFilePos");
                    int _cursorIndexOfRegionLength = androidx.room.util.a_2.h(_stmt, "regionLength");
                    int _cursorIndexOfRegionStart = androidx.room.util.a_2.h(_stmt, "regionStart");
                    int _cursorIndexOfRegionEnd = androidx.room.util.a_2.h(_stmt, "regionEnd");
                    int _cursorIndexOfFileUri = androidx.room.util.a_2.h(_stmt, "fileUri");
                    int _cursorIndexOfBandwidth = androidx.room.util.a_2.h(_stmt, "bandwidth");
                    int _cursorIndexOfMediaUrl = androidx.room.util.a_2.h(_stmt, "mediaUrl");
                    int _cursorIndexOfType = androidx.room.util.a_2.h(_stmt, "type");
                    int _cursorIndexOfDownloadParentId = androidx.room.util.a_2.h(_stmt, "downloadParentId");
                    int _cursorIndexOfMediaDownloadedBytes = androidx.room.util.a_2.h(_stmt, "mediaDownloadedBytes");
                    int _cursorIndexOfMediaTotalSize = androidx.room.util.a_2.h(_stmt, "mediaTotalSize");
                    int _cursorIndexOfMediaStatus = androidx.room.util.a_2.h(_stmt, "mediaStatus");
                    int _cursorIndexOfMediaTotalSegments = androidx.room.util.a_2.h(_stmt, "mediaTotalSegments");
                    int _cursorIndexOfMediaDownloadedSegments = androidx.room.util.a_2.h(_stmt, "mediaDownloadedSegments");
                    int _cursorIndexOfMediaDownloadedSegmentsFilePos = androidx.room.util.a_2.h(_stmt, "mediaDownloadedSegmentsFilePos");
                    java.util.ArrayList<DownloadEntity> _result = new java.util.ArrayList<>();
                    while(_stmt.e0()) {
                        final DownloadEntity _item;
                        final int _tmpUid;
                        // uid is narrowed to int, like the requests id.
                        _tmpUid = (int)(_stmt.getLong(_cursorIndexOfUid));
                        final String _tmpUrl;
                        if (_stmt.isNull(_cursorIndexOfUrl)) {
                            _tmpUrl = null;
                        }
                        else {
                            _tmpUrl = _stmt.Q(_cursorIndexOfUrl);
                        }
                        final String _tmpOrigUrl;
                        if (_stmt.isNull(_cursorIndexOfOrigUrl)) {
                            _tmpOrigUrl = null;
                        }
                        else {
                            _tmpOrigUrl = _stmt.Q(_cursorIndexOfOrigUrl);
                        }
                        final String _tmpTitle;
                        if (_stmt.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        }
                        else {
                            _tmpTitle = _stmt.Q(_cursorIndexOfTitle);
                        }
                        final String _tmpFile;
                        if (_stmt.isNull(_cursorIndexOfFile)) {
                            _tmpFile = null;
                        }
                        else {
                            _tmpFile = _stmt.Q(_cursorIndexOfFile);
                        }
                        final String _tmpThumbnail;
                        if (_stmt.isNull(_cursorIndexOfThumbnail)) {
                            _tmpThumbnail = null;
                        }
                        else {
                            _tmpThumbnail = _stmt.Q(_cursorIndexOfThumbnail);
                        }
                        final String _tmpGroupUid;
                        if (_stmt.isNull(_cursorIndexOfGroupUid)) {
                            _tmpGroupUid = null;
                        }
                        else {
                            _tmpGroupUid = _stmt.Q(_cursorIndexOfGroupUid);
                        }
                        final String _tmpGroupTitle;
                        if (_stmt.isNull(_cursorIndexOfGroupTitle)) {
                            _tmpGroupTitle = null;
                        }
                        else {
                            _tmpGroupTitle = _stmt.Q(_cursorIndexOfGroupTitle);
                        }
                        final String _tmpMimeType;
                        if (_stmt.isNull(_cursorIndexOfMimeType)) {
                            _tmpMimeType = null;
                        }
                        else {
                            _tmpMimeType = _stmt.Q(_cursorIndexOfMimeType);
                        }
                        final boolean _tmpIsImage;
                        final int _tmp;
                        // isImage and isVideo are integer flags: 0 is false, anything else is
                        // true.
                        _tmp = (int)(_stmt.getLong(_cursorIndexOfIsImage));
                        _tmpIsImage = _tmp != 0;
                        final boolean _tmpIsVideo;
                        final int _tmp_1;
                        _tmp_1 = (int)(_stmt.getLong(_cursorIndexOfIsVideo));
                        _tmpIsVideo = _tmp_1 != 0;
                        final long _tmpCreatedAt;
                        _tmpCreatedAt = _stmt.getLong(_cursorIndexOfCreatedAt);
                        final String _tmpMetadata;
                        if (_stmt.isNull(_cursorIndexOfMetadata)) {
                            _tmpMetadata = null;
                        }
                        else {
                            _tmpMetadata = _stmt.Q(_cursorIndexOfMetadata);
                        }
                        final long _tmpDownloadedBytes;
                        _tmpDownloadedBytes = _stmt.getLong(_cursorIndexOfDownloadedBytes);
                        final long _tmpTotalSize;
                        _tmpTotalSize = _stmt.getLong(_cursorIndexOfTotalSize);
                        // Here status is kept as text, unlike the integer status of requests.
                        final String _tmpStatus;
                        if (_stmt.isNull(_cursorIndexOfStatus)) {
                            _tmpStatus = null;
                        }
                        else {
                            _tmpStatus = _stmt.Q(_cursorIndexOfStatus);
                        }
                        final int _tmpTotalSegments;
                        _tmpTotalSegments = (int)(_stmt.getLong(_cursorIndexOfTotalSegments));
                        final int _tmpDownloadedSegments;
                        _tmpDownloadedSegments = (int)(_stmt.getLong(_cursorIndexOfDownloadedSegments));
                        final long _tmpDownloadedSegmentsFilePos;
                        _tmpDownloadedSegmentsFilePos = _stmt.getLong(_cursorIndexOfDownloadedSegmentsFilePos);
                        // Region bounds and bandwidth stay boxed Longs so that a NULL cell stays
                        // null; the other long columns are primitives.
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
                            _tmpFileUri = _stmt.Q(_cursorIndexOfFileUri);
                        }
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
                            _tmpMediaUrl = _stmt.Q(_cursorIndexOfMediaUrl);
                        }
                        final int _tmpType;
                        // type and downloadParentId are narrowed to int.
                        _tmpType = (int)(_stmt.getLong(_cursorIndexOfType));
                        final int _tmpDownloadParentId;
                        _tmpDownloadParentId = (int)(_stmt.getLong(_cursorIndexOfDownloadParentId));
                        final long _tmpMediaDownloadedBytes;
                        // The media fields repeat the main download fields and are read from their
                        // own columns.
                        _tmpMediaDownloadedBytes = _stmt.getLong(_cursorIndexOfMediaDownloadedBytes);
                        final long _tmpMediaTotalSize;
                        _tmpMediaTotalSize = _stmt.getLong(_cursorIndexOfMediaTotalSize);
                        final String _tmpMediaStatus;
                        if (_stmt.isNull(_cursorIndexOfMediaStatus)) {
                            _tmpMediaStatus = null;
                        }
                        else {
                            _tmpMediaStatus = _stmt.Q(_cursorIndexOfMediaStatus);
                        }
                        final int _tmpMediaTotalSegments;
                        _tmpMediaTotalSegments = (int)(_stmt.getLong(_cursorIndexOfMediaTotalSegments));
                        final int _tmpMediaDownloadedSegments;
                        _tmpMediaDownloadedSegments = (int)(_stmt.getLong(_cursorIndexOfMediaDownloadedSegments));
                        final long _tmpMediaDownloadedSegmentsFilePos;
                        _tmpMediaDownloadedSegmentsFilePos = _stmt.getLong(_cursorIndexOfMediaDownloadedSegmentsFilePos);
                        // The 33 arguments are positional, and several neighbours share a type
                        // (String, long, Long), so a swapped pair still compiles and silently
                        // stores values in the wrong fields.
                        _item = new DownloadEntity(_tmpUid, _tmpUrl, _tmpOrigUrl, _tmpTitle, _tmpFile, _tmpThumbnail, _tmpGroupUid, _tmpGroupTitle, _tmpMimeType, _tmpIsImage, _tmpIsVideo, _tmpCreatedAt, _tmpMetadata, _tmpDownloadedBytes, _tmpTotalSize, _tmpStatus, _tmpTotalSegments, _tmpDownloadedSegments, _tmpDownloadedSegmentsFilePos, _tmpRegionLength, _tmpRegionStart, _tmpRegionEnd, _tmpFileUri, _tmpBandwidth, _tmpMediaUrl, _tmpType, _tmpDownloadParentId, _tmpMediaDownloadedBytes, _tmpMediaTotalSize, _tmpMediaStatus, _tmpMediaTotalSegments, _tmpMediaDownloadedSegments, _tmpMediaDownloadedSegmentsFilePos);
                        _result.add(_item);
                    }
                    // The static type widens to Object for invoke; the value is the ArrayList of
                    // DownloadEntity built above.
                    final Object _tmpResult = _result;
                    return _tmpResult;
                }
                finally {
                    _stmt.close();
                }
            }
        }
    }
}
