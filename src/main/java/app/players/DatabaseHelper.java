package app.players;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Handles game results database operations.
 */
public abstract class DatabaseHelper {
    /**
     * Database has changed.
     */
    public final static MutableLiveData<Boolean> databaseChanged = new MutableLiveData<>();
    /**
     * SQL statement buffer.
     */
    public final StringBuilder sqlBuffer = new StringBuilder();
    /**
     * Database application context.
     */
    public final Context context;
    /**
     * Database.
     */
    public SQLiteDatabase database;
    /**
     * Database name.
     */
    public final String name;
    /**
     * Temporary database name.
     */
    public final String tempName;
    /**
     * Last insert identifier.
     */
    public long lastId;

    /**
     * Closes the database, packs its file into a temporary zip file and reopens the database.
     *
     * @return the zip file or null if IO error
     */
    public synchronized File backupToZip() {
        // The database is closed so its file is read with no open connection. It is reopened below
        // whether or not the backup succeeds.
        database.close();
        File backup = null;
        File dbFile = new File(database.getPath());
        if (dbFile.isFile()) {
            try (FileInputStream inputStream = new FileInputStream(dbFile)) {
                // The whole file is read into one buffer sized by the file length cast to int.
                final int bytesExpected = (int) dbFile.length();
                byte[] bytes = new byte[bytesExpected];
                int bytesRead = 0;
                while (bytesRead < bytesExpected) {
                    final int read_i = inputStream.read(bytes, bytesRead, bytesExpected - bytesRead);
                    if (read_i >= 0) {
                        // A zero-byte read sleeps 1 ms and retries.
                        if (read_i == 0) {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException ignored) {

                            }
                        }
                        bytesRead += read_i;
                    } else {
                        // End of stream before the expected length drops the buffer, so no zip is
                        // made and null is returned.
                        bytes = null;
                        break;
                    }
                }
                if (bytes != null) {
                    File zipFile = File.createTempFile("poker", ".zip", context.getCacheDir());
                    // A failed write closes the streams and deletes the partial zip.
                    try (FileOutputStream outputStream = new FileOutputStream(zipFile);
                         ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream)) {
                        zipOutputStream.setLevel(Deflater.BEST_COMPRESSION);
                        // The backup holds one entry named after the database. importZip reads
                        // only the first entry.
                        ZipEntry zipEntry = new ZipEntry(name);
                        zipOutputStream.putNextEntry(zipEntry);
                        zipOutputStream.write(bytes, 0, bytes.length);
                        zipOutputStream.closeEntry();
                        zipOutputStream.close();
                    } catch (IOException x) {
                        zipFile.delete();
                        throw x;
                    }
                    backup = zipFile;
                }
            } catch (IOException x) {
                x.printStackTrace();
            }
        }
        openDatabase();
        return backup;
    }

    /**
     * Adds data from backup file.
     *
     * @param tables names of tables to import
     * @param insert true if insert new records not present in database
     * @param replace true if replace existing records
     * @throws IOException if the archive can't be read or copied
     */
    public void importZip(final InputStream inputStream, final String[] tables, final boolean insert, final boolean replace) throws IOException {
        if (inputStream != null) {
            // The temporary file sits beside the database and is named name + ".tmp.db". Its name
            // therefore starts with name, which attachAndCopy requires.
            final File temp = new File(new File(database.getPath()).getParentFile(), tempName);
            try (FileOutputStream outputStream = new FileOutputStream(temp)) {
                final ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
                ZipEntry zipEntry = zipInputStream.getNextEntry();
                // Only the first entry is used. An empty archive or a directory entry imports
                // nothing.
                if ((zipEntry != null) && !zipEntry.isDirectory()) {
                    // Copies data from input to temporary file
                    copyStream(zipInputStream, outputStream);
                    // Attaches temporary file and copies data from it
                    attachAndCopy(temp, tables, insert, replace);
                }
            }
        }
    }

    /**
     * Creates new database.
     *
     * @param context context
     * @param name    database name
     */
    public DatabaseHelper(final Context context, final String name) {
        this.context = context;
        this.name = name;
        this.tempName = name + ".tmp.db";
        openDatabase();
    }

    /**
     * Copies data from input stream to output stream.
     *
     * @param in  input stream
     * @param out output stream
     * @throws IOException if IO error
     */
    public static void copyStream(final InputStream in, final OutputStream out)
            throws IOException {
        // Copies until end of stream, retrying zero-byte reads after 1 ms. Neither stream is
        // closed here.
        final byte[] buffer = new byte[16_384];
        while (true) {
            int read_i = in.read(buffer, 0, buffer.length);
            if (read_i >= 0) {
                if (read_i == 0) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException ignored) {

                    }
                } else {
                    out.write(buffer, 0, read_i);
                }
            } else {
                break;
            }
        }
        out.flush();
    }

    /**
     * Marks all rows, where specified column is equal to specified,
     * as removed.
     *
     * @param table  table name
     * @param column column to compare
     * @param value  column value to compare
     * @return the number of rows changed
     */
    public int markRemovedBy(final String table, final String column, final Object value) {
        // The value is bound as a string argument via String.valueOf. A null value binds no
        // argument.
        return markRemoved(table, column + "=?", value != null ? new String[]{String.valueOf(value)} : null);
    }

    /**
     * Marks rows from database as removed.
     *
     * @param table table name
     * @param key   row selection condition
     * @param value row selection condition value
     * @return the number of row changed, 0 if not found
     */
    public synchronized int markRemoved(final String table, final String key, final String[] value) {
        // Sets __REMOVED__=1 on matching rows instead of deleting them. Returns 0 if the update
        // fails.
        int count = 0;
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("__REMOVED__", 1);
            count = database.update(table, values, key, value);
            System.out.println("Delete in '" + table + "': key {" + key + "}, values=" + Arrays.toString(value) + "; deleted rows = " + count);
            database.setTransactionSuccessful();
        } catch (Exception x) {
            x.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return count;
    }

    /**
     * Returns cursor pointing to rows where the key column equals the value.
     *
     * @param key   column to compare
     * @param value column value to compare
     * @return resulting set
     */
    public Cursor queryBy(final String table, final String key,
                          final Object value, final String[] columns) {
        return queryRaw(table, key + "=?", value != null ? new String[]{String.valueOf(value)} : null, columns, null);
    }

    /**
     * Returns cursor pointing to specified rows, with all columns.
     *
     * @param table   table name
     * @param key     row selection condition
     * @param value   unused
     * @param columns unused
     * @return resulting set
     */
    public Cursor query(final String table, final String key, final String[] value,
                        final String[] columns) {
        // key is used as literal SQL, so callers write values into the condition text.
        return queryRaw(table, key, null, null, null);
    }

    /**
     * Returns cursor pointing to specified rows.
     *
     * @param table   table name
     * @param key     names of key columns
     * @param value   key values corresponding to key column names
     * @param columns table columns to query
     * @param sortBy  sort order
     * @return resulting set
     */
    public synchronized Cursor queryRaw(final String table, final String key, final String[] value,
                                        final String[] columns, String sortBy) {
        Cursor cursor = null;
        try {
            database.beginTransaction();
            // Flagged rows are excluded. Under SQL NULL rules, a row whose flag is NULL also fails
            // NOT (__REMOVED__=1).
            final String selection = key != null ? (key + " AND NOT (__REMOVED__=1)") : "NOT (__REMOVED__=1)";
            cursor = database.query(table, columns, selection, value, null, null, sortBy, null);
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.endTransaction();
        }
        // null when the query fails; otherwise the caller owns the cursor and must close it.
        return cursor;
    }

    /**
     * Create new table in database.
     *
     * @param table  table name
     * @param fields table fields description
     */
    public synchronized void createTable(final String table, final String fields) {
        // For fields "name CHAR" this runs CREATE TABLE IF NOT EXISTS player (id INTEGER PRIMARY
        // KEY, name CHAR, __REMOVED__ BOOLEAN DEFAULT 0).
        try {
            database.beginTransaction();
            sqlBuffer.setLength(0);
            sqlBuffer.append("CREATE TABLE IF NOT EXISTS ");
            sqlBuffer.append(table);
            sqlBuffer.append(" (");
            sqlBuffer.append("id");
            sqlBuffer.append(" INTEGER PRIMARY KEY");
            sqlBuffer.append(", ");
            sqlBuffer.append(fields);
            sqlBuffer.append(", ");
            sqlBuffer.append("__REMOVED__");
            sqlBuffer.append(" BOOLEAN DEFAULT 0)");
            database.execSQL(sqlBuffer.toString());
            database.setTransactionSuccessful();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
        } finally {
            database.endTransaction();
        }
        // Adds the flag to tables created before it existed.
        addRemovedColumn(database, table);
    }

    /**
     * If the column already exists, ALTER fails and the exception is ignored, so repeated calls
     * are harmless.
     */
    public final void addRemovedColumn(final SQLiteDatabase db, final String table) {
        try {
            db.beginTransaction();
            db.execSQL("ALTER TABLE " + table + " ADD __REMOVED__ BOOLEAN DEFAULT 0;");
            db.setTransactionSuccessful();
        } catch (SQLiteException ignored) {

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Insert new record to database.
     *
     * @param table  table name
     * @param values row fields values
     * @return new row identifier, >0, or -1 if error
     */
    public synchronized long insertRow(final String table, final ContentValues values) {
        long id = -1;
        try {
            database.beginTransaction();
            // Ids are the current time in milliseconds shifted left 8 bits. Time 1000 gives
            // 256000, and a second insert in the same millisecond gets 256001. lastId keeps ids
            // strictly increasing within this helper even if the clock stalls or goes back.
            long newId = System.currentTimeMillis() << 8;
            if (newId <= lastId) {
                newId = lastId + 1;
            }
            lastId = newId;
            values.put("id", newId);
            try {
                id = database.insert(table, null, values);
                if (id != -1) {
                    System.out.println("Insert in '" + table + "': " + values + "; id = " + id);
                }
            } catch (SQLiteConstraintException ex) {
                ex.printStackTrace();
            }
            // values is cleared whether or not the insert worked, so callers must refill it before
            // reuse.
            values.clear();
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return id;
    }

    /**
     * Copies data from attached database table two this one.
     *
     * @param table      table name
     * @param fromDbName attached database name to copy data from
     * @param insert     true if insert new records
     * @param replace    true if replace existing records
     * @return true if copying successfully done
     */
    public final synchronized boolean copyTable(String table, String fromDbName, boolean insert, boolean replace) {
        boolean succeed = true;
        try {
            database.beginTransaction();
            sqlBuffer.setLength(0);
            // Both flags give INSERT OR REPLACE. insert alone gives INSERT OR IGNORE, which keeps
            // rows whose id already exists. Neither flag returns false.
            if (insert) {
                if (replace) {
                    sqlBuffer.append("INSERT OR REPLACE");
                } else {
                    sqlBuffer.append("INSERT OR IGNORE");
                }
            } else if (replace) {
                sqlBuffer.append("REPLACE");
            } else {
                throw new SQLiteException("insert = false and replace = false");
            }
            sqlBuffer.append(" INTO ");
            sqlBuffer.append(table);
            // SELECT * copies columns by position, so both tables must list the same columns in
            // the same order.
            sqlBuffer.append(" SELECT * FROM ");
            sqlBuffer.append(fromDbName);
            sqlBuffer.append(".");
            sqlBuffer.append(table);
            sqlBuffer.append(";");
            database.execSQL(sqlBuffer.toString());
            database.setTransactionSuccessful();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            succeed = false;
        } finally {
            database.endTransaction();
        }
        return succeed;
    }

    /**
     * Updates database table records.
     *
     * @param table  table name
     * @param key    condition to select rows
     * @param values values to set for these rows
     * @return the number of rows changed
     */
    public synchronized int updateRows(String table, String key, ContentValues values) {
        // Returns -1 on failure. values is always cleared.
        int changed = -1;
        try {
            database.beginTransaction();
            try {
                changed = database.update(table, values, key, null);
                if (changed > 0) System.out.println("Update in '" + table + "': key {" + key + "}, values {" + values + "}; rows = " + changed);
            } catch (SQLiteConstraintException x) {
                x.printStackTrace();
            }
            values.clear();
            database.setTransactionSuccessful();
        } catch (Exception x) {
            x.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return changed;
    }

    /**
     * Opens database.
     */
    public final synchronized void openDatabase() {
        database = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
    }

    /**
     * Attaches backup database and copies data from it's tables into current.
     *
     * @param dbFile     attached database file
     * @param tables     table names to copy
     * @param incremental true if insert new records
     * @param overwrite   true if replace old records
     */
    public final synchronized void attachAndCopy(final File dbFile, String[] tables,
                                                 boolean incremental, boolean overwrite) {
        final String name_i = dbFile.getName();
        // Only an existing file whose name starts with the database name is attached; otherwise
        // nothing happens.
        if (name_i.startsWith(name) && dbFile.isFile()) {
            final String path = dbFile.getAbsolutePath();
            sqlBuffer.setLength(0);
            sqlBuffer.append("ATTACH DATABASE '");
            sqlBuffer.append(path);
            sqlBuffer.append("' AS ");
            sqlBuffer.append("newDB");
            sqlBuffer.append(";");
            database.execSQL(sqlBuffer.toString());
            for (String tableName : tables) {
                // Gives the attached table the trailing flag column so its column count matches
                // for SELECT *.
                addRemovedColumn(database, "newDB." + tableName);
                if (!copyTable(tableName, "newDB", incremental, overwrite)) {
                    // Stops at the first failed table. Tables already copied keep their data.
                    break;
                }
            }
            sqlBuffer.setLength(0);
            sqlBuffer.append("DETACH DATABASE '");
            sqlBuffer.append("newDB")
                    .append("';");
            database.execSQL(sqlBuffer.toString());
        }
    }


    @Override
    public void finalize() throws Throwable {
        if (database != null) {
            try {
                database.endTransaction();
            } catch (Exception ignored) {

            } finally {
                database.close();
            }
        }
        super.finalize();
    }

    /**
     * Tells other application components about database change.
     */
    public void notifyChanged() {
        // LiveData.setValue must run on the main thread, hence the post.
        new Handler(Looper.getMainLooper()).post(() -> databaseChanged.setValue(true));
    }
}
