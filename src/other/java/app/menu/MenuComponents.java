/*
 * Builds menu UI on the composer runtime, plus small argument and size helpers. MenuItemWithIcon
 * and LanguageMenu fold per-parameter change bits into a dirty word, skip their body when every
 * slot reads unchanged, and register a restart block that holds their original arguments. On its
 * first composition LanguageMenu reads menu_items.json from the app assets and parses it with
 * Gson. It drops excluded keys, resolves each entry's label, icon id and action into a
 * PodControllerMenuItem, remembers the list and hands it to a modal bottom sheet. Dismissal,
 * expansion, enabling and selection are left to subclasses.
 */
package app.menu;

import layout.Arrangements;
import layout.BoxMeasure;
import layout.RowLayout;
import layout.RowMeasurePolicy;

import recompose.RecomposeBlock;

import material.BottomSheets;
import material.IconComposables;
import material.SheetState;
import material.TextComposables;

import text.FontFamilyType;
import text.FontWeights;

import runtime.Applier;
import runtime.Composer;
import runtime.ComposerConstants;
import runtime.ComposerHelpers;
import runtime.CompositionLocalMap;
import runtime.EmptyMarker;
import runtime.RecomposeScope;
import runtime.ScopeHolder;

import ui.Alignments;
import ui.Modifier;
import ui.ModifierCompanion;
import ui.ModifierExt;

import collections.CollectionsKt;
import collections.EmptyList;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import graphics.ColorKt;
import graphics.SheetDefaults;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import intrinsics.Intrinsics;

import vector.ImageVector;

import app.ui.menu.ComposeLambdas;
import app.ui.menu.MenuAction;
import app.ui.menu.ModalBottomSheetContent;
import app.ui.menu.PodControllerMenuItem;
import app.ui.menu.Redirect;
import app.ui.menu.Reload;
import app.ui.menu.ScreenContentWrapper;
import app.ui.menu.UnitLambda;
import app.ui.menu.WebHandle;

import coroutines.CoroutineScope;

import measure.MeasurePolicy;

import node.ComposeNodeConstants;
import node.ComposeNodeKt;
import node.NodeBlock;
import node.NodeUpdate;

import platform.CompositionLocals;

import units.Dimens;

import geometry.SizeUtils;

import shape.Shapes;

import functions.Action0;
import functions.ItemAction;

import spacer.SpacerKt;

import fonts.FontHolder;

import strings.Charsets;
import strings.StringUtils;

import io.CloseableKt;

import menuconfig.MenuItemJson;
import menuconfig.MenuItemsConfig;
import menuconfig.MenuItemsTypeToken;

import gson.Gson;
import gson.JsonSyntaxException;

import reflect.TypeToken;

import stream.JsonReader;
import stream.MalformedJsonException;

import groups.GroupHelpers;

import res.MenuItemIds;

import lambdas.ComposableLambdas;

import scope.ScopeContext;

public abstract class MenuComponents {
    /**
     * A row holding a 38dp coloured box with a 20dp icon, a 14dp spacer, then a 12sp label.
     * Argument changed carries change bits and defaults carries default bits, and only the modifier has a
     * default.
     */
    public static final void MenuItemWithIcon(Modifier modifier, ImageVector imageVector, String label, Composer composer, int changed, int defaults) {
        // Holds a three-bit slot per parameter: modifier in bits 0-2, imageVector in bits 3-5,
        // label in bits 6-8.
        int dirty;
        Modifier modifier2;
        Intrinsics.checkNotNullParameter(imageVector, "icon");
        Intrinsics.checkNotNullParameter(label, "label");
        // Opens the group that endRestartGroup closes below. Every path, skipped or not, must
        // reach that call to keep the group stack balanced.
        composer.startRestartGroup(-1334226791);
        // A set bit in defaults means the caller left that parameter at its default. Its slot is then
        // fixed at 6, 48 or 384, which reads as unchanged under the 731 mask.
        int modifierDefault = defaults & 1;
        if (modifierDefault != 0) {
            dirty = changed | 6;
            modifier2 = modifier;
        } else if ((changed & 14) == 0) {
            modifier2 = modifier;
            dirty = (composer.changed(modifier) ? 4 : 2) | changed;
        } else {
            modifier2 = modifier;
            dirty = changed;
        }
        // Same scheme for imageVector, shifted three bits: 32 means changed and 16 means
        // unchanged.
        if ((defaults & 2) != 0) {
            dirty |= 48;
        } else if ((changed & 112) == 0) {
            dirty |= composer.changed(imageVector) ? 32 : 16;
        }
        // Same scheme for label, shifted six bits: 256 means changed and 128 means unchanged.
        if ((defaults & 4) != 0) {
            dirty |= 384;
        } else if ((changed & 896) == 0) {
            dirty |= composer.changed(label) ? 256 : 128;
        }
        // Each parameter has a three-bit slot in dirty, and 146 is 2|16|128, meaning all three slots
        // report unchanged. The body is skipped only then, and only while the composer allows
        // skipping.
        if ((dirty & 731) != 146 || !composer.getSkipping()) {
            ModifierCompanion companion = ModifierCompanion.INSTANCE;
            // The empty modifier replaces the caller's value only when the body runs. A skipped
            // run leaves modifier2 as passed, and the restart block keeps the defaults bits, so
            // the default is applied again on the next run.
            if (modifierDefault != 0) {
                modifier2 = companion;
            }
            RowMeasurePolicy rowMeasurePolicy = RowLayout.rowMeasurePolicy(Arrangements.start, composer, 48);
            int keyHash = composer.compoundKeyHash;
            CompositionLocalMap currentCompositionLocalMap = composer.currentCompositionLocalMap();
            Modifier materializeModifier = ModifierExt.materializeModifier(composer, modifier2);
            ComposeNodeKt.Companion.getClass();
            NodeBlock constructor = ComposeNodeConstants.Constructor;
            // The applier check is done once and reused for the nested box node below.
            boolean hasApplier = composer.applier instanceof Applier;
            if (!hasApplier) {
                ComposerHelpers.invalidApplier();
                throw null;
            }
            // On first composition a new layout node is created. On later runs the node already in
            // the slot table is reused, and only the setters below update it.
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            NodeUpdate setMeasurePolicy = ComposeNodeConstants.SetMeasurePolicy;
            ComposerHelpers.set(composer, rowMeasurePolicy, setMeasurePolicy);
            NodeUpdate setResolvedCompositionLocals = ComposeNodeConstants.SetResolvedCompositionLocals;
            ComposerHelpers.set(composer, currentCompositionLocalMap, setResolvedCompositionLocals);
            NodeUpdate setCompositeKeyHash = ComposeNodeConstants.SetCompositeKeyHash;
            // The key hash is written only on insertion or when the remembered hash differs, so an
            // unchanged node gets no redundant update.
            if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(keyHash))) {
                GroupHelpers.setCompositeKeyHash(keyHash, composer, keyHash, setCompositeKeyHash);
            }
            NodeUpdate setModifier = ComposeNodeConstants.SetModifier;
            ComposerHelpers.set(composer, materializeModifier, setModifier);
            // Builds the inner box's modifier from a 38dp dimension, a fixed colour and
            // RectangleShape.
            Modifier modifier3 = androidx.compose.foundation.a_2.a(
                    androidx.compose.foundation.layout.b_2.h(Dimens.dp(38, composer)),
                    ColorKt.Color(4294309365L), Shapes.RectangleShape);
            // The icon box places its child from the top-start corner.
            MeasurePolicy measure = BoxMeasure.measure(Alignments.TopStart, false);
            int cachedHashCode = composer.compoundKeyHash;
            CompositionLocalMap currentCompositionLocalMap2 = composer.currentCompositionLocalMap();
            Modifier materializeModifier2 = ModifierExt.materializeModifier(composer, modifier3);
            if (!hasApplier) {
                ComposerHelpers.invalidApplier();
                throw null;
            }
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(constructor);
            } else {
                composer.useNode();
            }
            ComposerHelpers.set(composer, measure, setMeasurePolicy);
            ComposerHelpers.set(composer, currentCompositionLocalMap2, setResolvedCompositionLocals);
            if (composer.inserting || !Intrinsics.areEqual(composer.rememberedValue(), Integer.valueOf(cachedHashCode))) {
                GroupHelpers.setCompositeKeyHash(cachedHashCode, composer, cachedHashCode, setCompositeKeyHash);
            }
            ComposerHelpers.set(composer, materializeModifier2, setModifier);
            // (dirty >> 3) & 14 moves imageVector's slot into the first slot, where Icon expects
            // its first argument's bits. For example, a changed icon gives 32, and 32 >> 3 is 4.
            IconComposables.Icon(imageVector, null,
                    androidx.compose.foundation.layout.a_2.a.a(
                            androidx.compose.foundation.layout.b_2.h(Dimens.dp(20, composer)), Alignments.CenterStart),
                    ColorKt.Color(4278196801L), composer, ((dirty >> 3) & 14) | 3120, 0);
            // Closing the box node here makes the spacer and text siblings of the box inside the
            // row.
            composer.end(true);
            SpacerKt.Spacer(composer, androidx.compose.foundation.layout.b_2.j(companion, Dimens.dp(14, composer)));
            FontFamilyType fontFamilyType = FontHolder.regular;
            long fontSize = Dimens.sp(12, composer);
            // (dirty >> 6) & 14 moves label's slot into Text's first slot. For example, an
            // unchanged label gives 128, and 128 >> 6 is 2.
            TextComposables.Text(label, null, ColorKt.Color(4278196801L), fontSize, null, FontWeights.Normal, fontFamilyType, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, ((dirty >> 6) & 14) | 1769856, 0, 130962);
            // Closes the row node opened above.
            composer.end(true);
        } else {
            // Keeps the previously emitted nodes as they are.
            composer.skipCurrentGroup();
        }
        RecomposeScope endRestartGroup = composer.endRestartGroup();
        if (endRestartGroup != null) {
            // The block captures modifier2 and the original changed and defaults, so a
            // recomposition re-runs this function with the same inputs.
            endRestartGroup.block = new RecomposeBlock(modifier2, imageVector, label, changed, defaults, 2);
        }
    }

    /*
     Render list of menu items in bottom sheet
    */
    public static final void LanguageMenu(final String title, final String language, final Action0 onDismissRequest, Action0 onBackPressed, final ItemAction onMenuItemClick, final Composer composer, final int changed, final int defaults) {
        // Checked exceptions (asset I/O) are passed on unchanged
        try {
            // Five slots of three bits each: title, language, onDismissRequest, onBackPressed and
            // onMenuItemClick, in that order.
            int dirty;
            Intrinsics.checkNotNullParameter(language, "language");
            Intrinsics.checkNotNullParameter(onDismissRequest, "onDismissRequest");
            Intrinsics.checkNotNullParameter(onMenuItemClick, "onMenuItemClick");
            composer.startRestartGroup(-1032282951);
            if ((defaults & 1) != 0) {
                dirty = changed | 6;
            } else if ((changed & 14) == 0) {
                dirty = (composer.changed(title) ? 4 : 2) | changed;
            } else {
                dirty = changed;
            }
            if ((defaults & 2) != 0) {
                dirty |= 48;
            } else if ((changed & 112) == 0) {
                dirty |= composer.changed(language) ? 32 : 16;
            }
            if ((defaults & 4) != 0) {
                dirty |= 384;
            } else if ((changed & 896) == 0) {
                // Lambdas are compared by instance, so a newly allocated lambda counts as changed
                // even if it behaves the same.
                dirty |= composer.changedInstance(onDismissRequest) ? 256 : 128;
            }
            if ((defaults & 8) != 0) {
                dirty |= 3072;
            } else if ((changed & 7168) == 0) {
                dirty |= composer.changedInstance(onBackPressed) ? 2048 : 1024;
            }
            if ((defaults & 16) != 0) {
                dirty |= 24576;
            } else if ((57344 & changed) == 0) {
                dirty |= composer.changedInstance(onMenuItemClick) ? 16384 : 8192;
            }
            // 9362 is 2|16|128|1024|8192, the unchanged code for all five slots. Only that state,
            // together with an allowed skip, skips the body.
            if ((46811 & dirty) == 9362 && composer.getSkipping()) {
                composer.skipCurrentGroup();
            } else {
                // The default is applied only when the body runs. The restart block keeps the
                // original defaults, so the next run applies it again.
                if ((defaults & 8) != 0) {
                    onBackPressed = UnitLambda.INSTANCE;
                }
                // The sheet state is remembered across recompositions, so the sheet keeps its
                // position while the menu recomposes.
                SheetState rememberSheetState = BottomSheets.rememberSheetState(6, 2, composer, true);
                // The coroutine scope is created only when the slot is empty. After that, the same
                // ScopeHolder comes back from rememberedValue on every run.
                Object rememberedValue = composer.rememberedValue();
                EmptyMarker empty = ComposerConstants.EMPTY;
                if (rememberedValue == empty) {
                    ScopeContext scopeContext = ComposerHelpers.createCoroutineScope(composer);
                    ScopeHolder scopeHolder = new ScopeHolder(scopeContext);
                    composer.updateRememberedValue(scopeHolder);
                    rememberedValue = scopeHolder;
                }
                CoroutineScope sheetCoroutineScope = ((ScopeHolder) rememberedValue).scope;
                Context context = (Context) composer.consume(CompositionLocals.LocalContext);
                // The menu list is built only when its slot is empty, so the asset is read and
                // parsed once per composition. Labels follow the language given on that run.
                Object rememberedMenuItems = composer.rememberedValue();
                if (rememberedMenuItems == empty) {
                    String configName = MenuItemsConfig.NAME;
                    Intrinsics.checkNotNullParameter(context, "context");
                    // An IOException from opening the asset is not caught here. It leaves
                    // LanguageMenu through the outer catch.
                    InputStream open = context.getAssets().open("menu_items.json");
                    Intrinsics.checkNotNullExpressionValue(open, "open(...)");
                    Charset charset = Charsets.UTF_8;
                    InputStreamReader inputStreamReader = new InputStreamReader(open, charset);
                    Reader bufferedReader = new BufferedReader(inputStreamReader);
                    String readText;
                    try {
                        StringWriter writer = new StringWriter();
                        // Copies the text in 8192-char chunks until read returns a negative count
                        // at end of stream.
                        char[] buffer = new char[8192];
                        while (true) {
                            int read = bufferedReader.read(buffer);
                            if (read < 0) {
                                break;
                            }
                            writer.write(buffer, 0, read);
                        }
                        readText = writer.toString();
                        Intrinsics.checkNotNullExpressionValue(readText, "toString(...)");
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            CloseableKt.closeFinally(bufferedReader, th);
                        }
                    }
                    // On success the reader is closed normally before parsing starts.
                    CloseableKt.closeFinally(bufferedReader, null);
                    Gson gson = new Gson();
                    // The generic list type comes from MenuItemsTypeToken, so Gson picks the
                    // adapter for that type and not for a raw List.
                    Type listType = new MenuItemsTypeToken().type;
                    TypeToken typeToken = new TypeToken<>(listType);
                    StringReader stringReader = new StringReader(readText);
                    JsonReader jsonReader = new JsonReader(stringReader);
                    jsonReader.strictness = 2;
                    jsonReader.strictness = 1;
                    Object fromJson;
                    boolean isEmpty = true;
                    try {
                        // isEmpty turns false only once a first token exists. An EOFException
                        // before that means the document was empty, and after it means the
                        // document was cut off.
                        jsonReader.peek();
                        isEmpty = false;
                        fromJson = gson.getAdapter(typeToken).read(jsonReader);
                    } catch (EOFException e) {
                        // An empty document gives null, a cut-off one is a syntax error
                        if (!isEmpty) {
                            throw new JsonSyntaxException(e);
                        }
                        fromJson = null;
                    } catch (IllegalStateException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonSyntaxException(e);
                    } catch (AssertionError e) {
                        throw new AssertionError("AssertionError (GSON 2.11.0): " + e.getMessage(), e);
                    } finally {
                        // Strictness is reset whether parsing succeeded or threw.
                        jsonReader.strictness = 2;
                    }
                    try {
                        // After a non-null value, anything left in the document makes the parse
                        // fail as not fully consumed.
                        if (fromJson != null && jsonReader.peek() != 10) {
                            throw new JsonSyntaxException("JSON document was not fully consumed.");
                        }
                    } catch (MalformedJsonException e) {
                        throw new JsonSyntaxException(e);
                    } catch (IOException e) {
                        throw new JsonSyntaxException(e);
                    }
                    // An empty asset leaves fromJson null, and the check throws here. That is
                    // outside the catch below, so the exception leaves LanguageMenu and no list is
                    // remembered.
                    Intrinsics.checkNotNullExpressionValue(fromJson, "fromJson(...)");
                    List list = (List) fromJson;
                    try {
                        Iterable iterable = (Iterable) list;
                        // Keeps only entries whose key is not in MenuItemsConfig.excludedKeys, in
                        // their original order.
                        ArrayList kept = new ArrayList<>();
                        for (Object item : iterable) {
                            if (!MenuItemsConfig.excludedKeys.contains(((MenuItemJson) item).getKey())) {
                                kept.add(item);
                            }
                        }
                        // Presized to the number of kept entries, since each one maps to exactly
                        // one menu item.
                        ArrayList items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(kept));
                        rememberedMenuItems = items;
                        Iterator it = kept.iterator();
                        while (it.hasNext()) {
                            MenuItemJson menuItemJson = (MenuItemJson) it.next();
                            // The icon id is read from the field named in the JSON entry
                            Field declaredField = MenuItemIds.class.getDeclaredField(menuItemJson.getFieldName());
                            Iterator translations = ((Iterable) menuItemJson.getTranslations()).iterator();
                            Object next;
                            // Linear search for the first translation whose language equals the
                            // requested one. next stays null when none matches.
                            do {
                                if (!translations.hasNext()) {
                                    next = null;
                                    break;
                                }
                                next = translations.next();
                            } while (!Intrinsics.areEqual(((MenuItemJson.Translation) next).getLanguage(), language));
                            MenuItemJson.Translation translation = (MenuItemJson.Translation) next;
                            String label;
                            if (translation != null) {
                                label = translation.getText();
                            } else {
                                label = null;
                            }
                            // A missing translation or a null text gives an empty label and not an
                            // error.
                            if (label == null) {
                                label = "";
                            }
                            int iconId = declaredField.getInt(declaredField);
                            MenuItemJson.Action action = menuItemJson.getAction();
                            String type;
                            MenuAction menuAction;
                            // Action mapping: "redirect" with a non-blank url gives Redirect, and
                            // "redirect" with a blank or missing url gives WebHandle. "reload"
                            // gives Reload, and any other type or a missing action gives
                            // WebHandle. For example, {type:"redirect", url:" "} becomes
                            // WebHandle(key).
                            if (action != null && (type = action.getType()) != null) {
                                if (Intrinsics.areEqual(type, "redirect")) {
                                    String url = menuItemJson.getAction().getUrl();
                                    if (url != null && !StringUtils.isBlank(url)) {
                                        String url2 = menuItemJson.getAction().getUrl();
                                        menuAction = new Redirect(url2, menuItemJson.getKey());
                                    } else {
                                        menuAction = new WebHandle(menuItemJson.getKey());
                                    }
                                } else if (Intrinsics.areEqual(type, "reload")) {
                                    menuAction = new Reload(menuItemJson.getKey());
                                } else {
                                    menuAction = new WebHandle(menuItemJson.getKey());
                                }
                            } else {
                                menuAction = new WebHandle(menuItemJson.getKey());
                            }
                            items.add(new PodControllerMenuItem(label, iconId, menuAction));
                        }
                        Log.d("UniversePodController", "MenuItems: " + rememberedMenuItems);
                    } catch (Exception e) {
                        e.printStackTrace();
                        rememberedMenuItems = EmptyList.instance;
                    }
                    // Storing the list here keeps later recompositions from reading the asset
                    // again.
                    composer.updateRememberedValue(rememberedMenuItems);
                }
                // Either the list just built or the one remembered from an earlier run.
                List menuItems = (List) rememberedMenuItems;
                // (dirty >> 6) & 14 moves onDismissRequest's slot into the sheet's first slot. The
                // content lambda captures the items, sheet state and scope, so the sheet body can
                // act on the sheet.
                BottomSheets.ModalBottomSheet(onDismissRequest, null, rememberSheetState, 0.0f, null, SheetDefaults.containerColor, 0L, 0.0f, 0L, ComposeLambdas.dragHandle, null, null, ComposableLambdas.composableLambda(1417583062, composer, new ModalBottomSheetContent(title, language, dirty, menuItems, onMenuItemClick, onBackPressed, sheetCoroutineScope, rememberSheetState)), composer, ((dirty >> 6) & 14) | 805502976, 384, 3546);
            }
            RecomposeScope endRestartGroup = composer.endRestartGroup();
            if (endRestartGroup != null) {
                // The original changed and defaults are stored, so a restart recomputes the change and default
                // bits from scratch.
                endRestartGroup.block = new ScreenContentWrapper(title, language, onDismissRequest, onBackPressed, onMenuItemClick, changed, defaults);
            }
        } catch (Throwable th) {
            // Lets checked exceptions from asset I/O pass through a method that declares none.
            throw sneakyThrow(th);
        }
    }

    /**
     * The message comes first, and it is used only when condition is false.
     */
    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Zero is accepted. Any negative value throws an IllegalArgumentException with no message.
     */
    public static void checkNonNegative(int value) {
        if (value >= 0) {
            return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Throws a NullPointerException carrying the given message when value is null.
     */
    public static void checkNotNull(Object value, String message) {
        if (value != null) {
            return;
        }
        throw new NullPointerException(message);
    }

    /**
     * Subtracts amount from both width and height and clamps each at zero. For example, 10x4 shrunk by
     * 6 gives 4x0.
     */
    public static final long shrinkSize(float amount, long size) {
        return SpacerKt.size(Math.max(0.0f, SizeUtils.getWidth(size) - amount), Math.max(0.0f, SizeUtils.getHeight(size) - amount));
    }

    /**
     * A replaceable group wraps the lookup, and end(false) closes it before returning.
     */
    public static final String getLocalizedString(int resId, String languageCode, Composer composer) {
        Intrinsics.checkNotNullParameter(languageCode, "languageCode");
        composer.startReplaceableGroup(-1188358518);
        Context context = (Context) composer.consume(CompositionLocals.LocalContext);
        Intrinsics.checkNotNullParameter(context, "context");
        // Copying the current configuration keeps every setting except the locale, which is
        // replaced below.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // Android uses the legacy "in" code for Indonesian
        configuration.setLocale(new Locale(Intrinsics.areEqual(languageCode, "id") ? "in" : languageCode));
        // A configuration context is created on every call and the string is resolved in it.
        // Nothing is cached between calls.
        String string = context.createConfigurationContext(configuration).getString(resId);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        composer.end(false);
        return string;
    }

    public static final void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static final void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static final void throwIllegalStateError(String message) {
        throw new IllegalStateException(message);
    }

    public abstract void dismiss();

    public abstract boolean isExpanded();

    public abstract void setEnabled(boolean z);

    public abstract void setSelectedIndex(int i);

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void onEnabledChanged(boolean z) {
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and T is inferred, so any throwable, checked ones included,
        // is thrown as it is. The RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
