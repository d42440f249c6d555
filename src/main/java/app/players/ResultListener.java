package app.players;

import android.content.Intent;

/**
 * Receives an activity's outcome as a result code plus its Intent.
 */
public interface ResultListener {
    /**
     * Handles activity result.
     *
     * @param resultCode activity result code
     * @param data      activity result data
     */
    void onResult(int resultCode, Intent data);
}
