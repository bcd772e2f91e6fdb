// Fetch2 `requests` queries (getByGroup, get(id)) of the R8-merged DownloadQueryFunction; the Fetch2 engine is a
// stand-in, nothing of the app runs them (out.txt).
package app.download.db;

import model.DownloadConverters;

/**
 * Each instance runs one fixed read against the requests table when invoke is given a connection:
 * queryType 0 returns every row of one group as DownloadInfo items, queryType 1 returns the single
 * row with a given id, and any other type returns null.
 */
public final class DownloadQueryFunctionLib implements Ia.l_2 {
    /**
     * Chooses the branch of invoke and is fixed at construction, so one instance always runs the
     * same query.
     */
    public final int queryType;
    /**
     * Bound to the only ? placeholder of the chosen SQL: a group number for type 0 and a row id
     * for type 1; being an int, it cannot hold a value outside the int range.
     */
    public final int key;

    /**
     * Argument order is (key, queryType), the reverse of the field order above; swapping them
     * still compiles but runs the wrong query.
     */
    public DownloadQueryFunctionLib(MultiTypeHolder FastDownloadDao, int j, int i) {
        queryType = i;
        key = j;
    }

    /**
     * invoke casts obj to the I0.a_2 connection, prepares the SQL through m0 and binds key at
     * position 1, since placeholders count from 1. It then steps through the result with e0 and
     * fills DownloadInfo objects through their setters. For a queryType other than 0 or 1, obj is
     * never cast. An obj of another type throws ClassCastException before any statement exists, so
     * nothing is left open.
     */
    @Override
    public final Object invoke(Object obj) {
        // The declared result is Object, so callers must cast it: an ArrayList of DownloadInfo for
        // type 0, and a DownloadInfo or null for type 1.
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
                // The try starts right after m0, so a failure while binding or reading still
                // reaches close; a failure inside m0 leaves no statement to close.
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
                    // Each e0 call steps to the next row and returns false once none remain, so
                    // every matching row becomes one item; the SQL has no ORDER BY, so the list
                    // keeps whatever order the database returns.
                    while(_stmt.e0()) {
                        final DownloadInfo _item;
                        // A new DownloadInfo is made for each row, so no two list entries share
                        // one object and changing one item leaves the others as they are.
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
                        // A row matched by _group = key stores that int key, so this narrowing
                        // gives key back; for key 7, every item in the list has group 7.
                        _tmpGroup = (int)(_stmt.getLong(_cursorIndexOfGroup));
                        _item.setGroup(_tmpGroup);

                        final int _tmp_priority;
                        // The raw number is narrowed before conversion, so a stored value above
                        // the int range reaches toPriority as its low 32 bits.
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
                        // Byte totals stay long with no narrowing, so a size of 3000000000 bytes,
                        // above the int maximum 2147483647, arrives intact; the same holds for the
                        // written bytes above.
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
                        // The creation value is kept as a full long as well.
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
                        // The identifier is kept as a full long, unlike _id, which is narrowed to
                        // int.
                        _tmpIdentifier = _stmt.getLong(_cursorIndexOfIdentifier);
                        _item.setIdentifier(_tmpIdentifier);

                        final boolean _tmpDownloadOnEnqueue;
                        final int _tmp;
                        // The narrowing happens before the zero test, so a stored 4294967296,
                        // whose low 32 bits are 0, reads as false, while 4294967297 reads as true.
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
                    // Returning inside try still runs the finally block, so the statement is
                    // closed before the caller receives the list.
                    return _tmpResult;
                }
                finally {
                    _stmt.close();
                }
            }
            // Reads the same twenty columns as case 0, but into one DownloadInfo instead of a
            // list.
            case 1: {
                I0.a_2 _connection = (I0.a_2) obj;
                int j = key;
                // Same column mapping as case 0, but for a single id.
                String _sql = "SELECT * FROM requests WHERE _id = ?";
                I0.c_2 _stmt = _connection.m0(_sql);
                // As in case 0, the try begins right after m0, so binding and reading failures
                // still reach close.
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
                    // Assigned exactly once in either branch, which the final declaration
                    // enforces; its Object type lets both a DownloadInfo and null fit.
                    final Object _result;
                    // Only the first row is read; any further rows are left unread.
                    if (_stmt.e0()) {
                        final DownloadInfo _item;
                        _item = new DownloadInfo();
                        final int _tmpId;
                        // A row matched by _id = key holds that int key, so the narrowing returns
                        // key; asking for id 42 gives an item whose id is 42.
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
                        // Here the group is not fixed by the query, so whatever group is stored
                        // for this id is narrowed to its low 32 bits.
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
                        // The item built from the first row becomes the result.
                        _result = (DownloadInfo) _item;
                    }
                    else {
                        // No matching row yields null, not an empty list.
                        _result = null;
                    }
                    // As in case 0, the finally block closes the statement before this value
                    // reaches the caller.
                    return _result;
                }
                finally {
                    _stmt.close();
                }
            }
            // Null here matches the null that case 1 returns for a missing id, so a null result
            // alone does not tell an unknown queryType from an absent row.
            default:
                return null;
        }
    }
}
