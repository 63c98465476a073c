/*
 * Entry point over LitePalDB. initialize() hands it the application from AppGlobals, and
 * where(...).findAsync(...) runs a find on the worker thread. findAsync returns an executor whose
 * listener receives the rows on the main thread.
 */
package com.example.litepal.withKotlin;

import com.example.litepal.AppGlobals;
import com.example.litepal.LitePalDB;

import java.util.List;

/**
 * Entry of the store: initialize() once at start, where(...) to query. The database itself opens
 * on first use, from assets/litepal.xml.
 */
public final class LitePal {
    private LitePal() {
    }

    public static void initialize() {
        LitePalDB.initialize(AppGlobals.getApplication());
    }

    /** conditions: the where clause first, e.g. "indexId = ?", then a value for each ?. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static final class FluentQuery {
        /**
         * Kept as given and passed unchanged to LitePalDB.find when the query runs.
         */
        private final String[] conditions;

        FluentQuery(String[] conditions) {
            this.conditions = conditions;
        }

        public <T> FindMultiExecutor<T> findAsync(Class<T> modelClass) {
            FindMultiExecutor<T> executor = new FindMultiExecutor<>();
            // The query is queued now, and listen() may be called before or after it finishes.
            LitePalDB.async(() -> executor.finish(LitePalDB.find(modelClass, conditions)));
            return executor;
        }
    }

    /** The rows of an asynchronous find, handed to the listener on the main thread. */
    public static final class FindMultiExecutor<T> {
        private FindMultiCallback<T> callback;
        private List<T> result;

        void finish(List<T> rows) {
            // finish and listen both run on the main thread, so a listener set before or after the
            // rows arrive is called exactly once with them.
            LitePalDB.onMain(() -> {
                result = rows;
                if (callback != null) callback.onFinish(rows);
            });
        }

        public void listen(FindMultiCallback<T> callback) {
            LitePalDB.onMain(() -> {
                this.callback = callback;
                if (result != null) callback.onFinish(result);
            });
        }
    }

    public interface FindMultiCallback<T> {
        void onFinish(List<T> list);
    }
}
