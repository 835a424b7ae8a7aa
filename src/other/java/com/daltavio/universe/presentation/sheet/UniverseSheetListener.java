/*
 * Declares the callbacks a sheet's listener receives for dialog creation, view creation, dialog
 * showing and the resume, pause, stop and destroy steps. DefaultImpls gives static empty bodies
 * that take the listener as their first argument, so an implementation can forward the callbacks
 * it does not need.
 */
package com.daltavio.universe.presentation.sheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public interface UniverseSheetListener {
    void onDestroy();

    void onViewCreated(View view);

    void onResume();

    void onPause();

    void onStop();

    void onCreateDialog(Dialog dialog);

    void onCreateView(View view);

    /**
     * Takes a DialogInterface, while onCreateDialog takes a Dialog.
     */
    void onShowListener(DialogInterface dialogInterface);

    /**
     * No-op bodies that an implementation can delegate to for callbacks it ignores. Only the three
     * methods taking a View, Dialog or DialogInterface pass that argument to
     * Intrinsics.checkNotNullParameter; onCreateView
     * does not.
     */
    public static final class DefaultImpls {
        public static void onCreateView(UniverseSheetListener listener, View view) {
        }

        /**
         * No default body reads the listener argument, so passing null for it changes nothing.
         */
        public static void onResume(UniverseSheetListener listener) {
        }

        public static void onPause(UniverseSheetListener listener) {
        }

        public static void onStop(UniverseSheetListener listener) {
        }

        public static void onDestroy(UniverseSheetListener listener) {
        }

        /**
         * A null view makes checkNotNullParameter throw, so forwarding here rejects null even
         * though the body does nothing else.
         */
        public static void onViewCreated(UniverseSheetListener listener, View view) {
            Intrinsics.checkNotNullParameter(view, "view");
        }

        public static void onCreateDialog(UniverseSheetListener listener, Dialog dialog) {
            Intrinsics.checkNotNullParameter(dialog, "dialog");
        }

        public static void onShowListener(UniverseSheetListener listener, DialogInterface dialogInterface) {
            Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
        }
    }

}
