/*
 * Collects form fields and dialog settings through chained setters, then turns them into a Paper
 * dialog for one player each time show or asTarget is called. During that build, each DialogField
 * becomes a Paper input via input(), and a submit and a cancel click action are created that
 * ignore every player but the target. On submit, extractSubmission reads the response into a map
 * keyed by field key. submitHandler then receives that map on the server thread, scheduled through
 * the plugin. Fields accumulate across calls while body and labels are replaced, and a null plugin
 * is only rejected when a dialog is built.
 */
package com.renlaza.speawaysdk.dialog.impl;

import com.renlaza.speawaysdk.dialog.DialogButtonAction;
import com.renlaza.speawaysdk.dialog.DialogContent;
import com.renlaza.speawaysdk.dialog.DialogField;
import com.renlaza.speawaysdk.dialog.FormDialog;
import com.renlaza.speawaysdk.lang.Palette;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.DialogBase.DialogAfterAction;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import io.papermc.paper.registry.data.dialog.input.SingleOptionDialogInput;
import io.papermc.paper.registry.data.dialog.input.TextDialogInput;
import io.papermc.paper.registry.data.dialog.type.DialogType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** {@link FormDialog} implementation for Paper. */
public final class PaperFormDialog implements FormDialog {

    /**
     * Fixed bounds for the three-argument numberInput, which has no min or max of its own; they
     * are passed to Paper as floats.
     */
    private static final float NUMBER_MIN = -1_000_000f;
    private static final float NUMBER_MAX = 1_000_000f;

    /**
     * Length cap used by the textInput overload that takes no maxLength.
     */
    private static final int DEFAULT_TEXT_MAX_LENGTH = 256;

    /** Default label format for Paper range inputs; uses {@code %s} for field label and value. */
    public static final String DEFAULT_NUMBER_LABEL_FORMAT = "%s: %s";

    private final String title;
    private final Plugin plugin;

    private String externalTitle;
    private List<DialogContent> body = List.of();
    private final List<DialogField> fields = new ArrayList<>();

    /**
     * Both handlers start as no-ops so a form with no handlers set still builds and reacts to
     * clicks without effect.
     */
    private BiConsumer<Player, Map<String, Object>> submitHandler = (p, v) -> {};
    private Consumer<Player> cancelHandler = p -> {};
    /**
     * Set only by confirmationActions; when true, build uses a confirmation layout with confirm
     * and cancel buttons instead of a single-button notice.
     */
    private boolean useConfirmationActions;
    private String cancelLabel = "<red>İptal";
    private String confirmLabel = "<green>Uygula";
    private String submitLabel = "Submit";

    /**
     * The next three settings go straight into DialogBase; afterAction also decides how many times
     * each click callback may fire.
     */
    private boolean canCloseWithEscape = true;
    private boolean pause;
    private DialogAfterAction afterAction = DialogAfterAction.CLOSE;

    /**
     * When non-null it replaces the built-in submit callback, so submitHandler and
     * extractSubmission are not reached from the submit button.
     */
    private DialogButtonAction submitAction;

    /**
     * A null plugin is accepted here, but build throws, so show and asTarget fail until a plugin
     * is supplied.
     */
    public PaperFormDialog(@NotNull String title, @Nullable Plugin plugin) {
        this.title = title;
        this.plugin = plugin;
    }

    @Override
    public @NotNull FormDialog body(@NotNull DialogContent... body) {
        // Replaces any earlier body, unlike field, which appends.
        this.body = List.of(body);
        return this;
    }

    @Override
    public @NotNull FormDialog externalTitle(@NotNull String externalTitle) {
        this.externalTitle = externalTitle;
        return this;
    }

    @Override
    public @NotNull FormDialog field(@NotNull DialogField... fields) {
        // Appends in call order, which becomes the order of inputs on screen and of keys in the
        // submitted map; repeated calls never clear earlier fields.
        this.fields.addAll(List.of(fields));
        return this;
    }

    @Override
    public @NotNull FormDialog textInput(@NotNull String key, @NotNull String label, @Nullable String initial) {
        return textInput(key, label, initial, DEFAULT_TEXT_MAX_LENGTH);
    }

    @Override
    public @NotNull FormDialog textInput(@NotNull String key, @NotNull String label, @Nullable String initial, int maxLength) {
        // A null initial becomes "", so a missing text value in extractSubmission falls back to ""
        // rather than null.
        return field(DialogField.text(key, label)
                .initial(initial != null ? initial : "")
                .maxLength(maxLength)
                .build());
    }

    @Override
    public @NotNull FormDialog multilineTextInput(
            @NotNull String key,
            @NotNull String label,
            @Nullable String initial,
            int maxLength,
            int maxLines,
            int height) {
        return field(DialogField.text(key, label)
                .initial(initial != null ? initial : "")
                .maxLength(maxLength)
                .multiline(maxLines, height)
                .build());
    }

    @Override
    public @NotNull FormDialog booleanInput(@NotNull String key, @NotNull String label, boolean initial) {
        return field(DialogField.bool(key, label).initial(initial).build());
    }

    @Override
    public @NotNull FormDialog numberInput(@NotNull String key, @NotNull String label, double initial) {
        // Whole-number steps across the fixed ±1,000,000 range; no label format is set on this
        // path.
        return field(DialogField.range(key, label, NUMBER_MIN, NUMBER_MAX)
                .initial((float) initial)
                .step(1f)
                .build());
    }

    @Override
    public @NotNull FormDialog numberInput(
            @NotNull String key,
            @NotNull String label,
            double initial,
            double min,
            double max,
            float step) {
        return numberInput(key, label, initial, min, max, step, DEFAULT_NUMBER_LABEL_FORMAT);
    }

    @Override
    public @NotNull FormDialog numberInput(
            @NotNull String key,
            @NotNull String label,
            double initial,
            double min,
            double max,
            float step,
            @Nullable String labelFormat) {

        // Null or blank formats fall back to "%s: %s", so a field label "Age" with value 5 would
        // read "Age: 5".
        String format = labelFormat != null && !labelFormat.isBlank() ? labelFormat : DEFAULT_NUMBER_LABEL_FORMAT;

        return field(DialogField.range(key, label, (float) min, (float) max)
                .initial((float) initial)
                .step(step)
                .labelFormat(format)
                .build());
    }

    @Override
    public @NotNull FormDialog selectInput(@NotNull String key, @NotNull String label, @NotNull List<String> options) {
        // Options are added in list order; if none ends up flagged as initial, input() preselects
        // the first one.
        var builder = DialogField.options(key, label);
        for (String option : options) {
            builder.option(option);
        }
        return field(builder.build());
    }

    @Override
    public @NotNull FormDialog sliderInput(
            @NotNull String key,
            @NotNull String label,
            double min,
            double max,
            double initial) {
        // A 0.01 step gives fine control between min and max; unlike numberInput, no label format
        // is passed.
        return field(DialogField.range(key, label, (float) min, (float) max)
                .initial((float) initial)
                .step(0.01f)
                .build());
    }

    @Override
    public @NotNull FormDialog canCloseWithEscape(boolean value) {
        canCloseWithEscape = value;
        return this;
    }

    @Override
    public @NotNull FormDialog pause(boolean value) {
        pause = value;
        return this;
    }

    @Override
    public @NotNull FormDialog afterAction(@NotNull DialogAfterAction value) {
        afterAction = value;
        return this;
    }

    @Override
    public @NotNull FormDialog onSubmit(@NotNull BiConsumer<Player, Map<String, Object>> handler) {
        submitHandler = handler;
        return this;
    }

    @Override
    public @NotNull FormDialog confirmationActions(@NotNull String cancel, @NotNull String confirm) {
        this.useConfirmationActions = true;
        this.cancelLabel = cancel;
        this.confirmLabel = confirm;
        return this;
    }

    @Override
    public @NotNull FormDialog submitLabel(@NotNull String label) {
        // Null or blank labels are ignored, so the previous label (initially "Submit") is kept.
        if (label != null && !label.isBlank()) this.submitLabel = label;
        return this;
    }

    @Override
    public @NotNull FormDialog onCancel(@NotNull Consumer<Player> handler) {
        cancelHandler = handler;
        return this;
    }

    @Override
    public @NotNull FormDialog submitAction(DialogButtonAction action) {
        submitAction = action;
        return this;
    }

    @Override
    public void show(@NotNull Player player) {
        // For an offline player build is never run, so nothing is shown and the missing-plugin
        // exception cannot arise here.
        if (!player.isOnline()) return;
        player.showDialog(build(player));
    }

    @Override
    public @NotNull Dialog asTarget(@NotNull Player player) {
        // Skips the online check that show performs; the result is still bound to this player's
        // UUID.
        return build(player);
    }

    /** Builds the dialog; click callbacks only react to the given player. */
    private @NotNull Dialog build(@NotNull Player player) {
        // Click callbacks schedule their handlers through the plugin, so building without one
        // cannot work.
        if (plugin == null) {
            throw new IllegalStateException(
                    "FormDialog on Paper requires DialogFactory.create(logger, plugin) with your plugin instance.");
        }

        // Inputs are converted per build, so fields added afterwards only appear in dialogs built
        // later.
        List<DialogInput> inputs = fields.stream().map(PaperFormDialog::input).toList();
        // Callbacks are single-use when the dialog closes after an action.
        ClickCallback.Options options = ClickCallback.Options.builder()
                .uses(afterAction == DialogAfterAction.CLOSE ? 1 : ClickCallback.UNLIMITED_USES)
                .build();

        // A caller-supplied submitAction is rendered as-is with the same use limit; otherwise a
        // callback collects the form values.
        DialogAction submit = submitAction != null
                ? DialogRendering.action(submitAction, options)
                : DialogAction.customClick((view, audience) -> {
                    // Only the player this dialog was built for may trigger it; matching by UUID
                    // rather than object identity also accepts a newer Player instance for the
                    // same account.
                    if (!(audience instanceof Player p) || !p.getUniqueId().equals(player.getUniqueId())) {
                        return;
                    }
                    // Without a response view there are no values to read, so the click does
                    // nothing.
                    if (view == null) {
                        return;
                    }
                    // Values are read immediately on the callback's thread, so the scheduled task
                    // only receives a finished map.
                    Map<String, Object> values = extractSubmission(view);
                    // Runs the handler on the server thread. The player may have left before the
                    // task runs, so the online state is checked again. submitHandler is read at
                    // run time, so a later onSubmit affects dialogs already shown.
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        if (!player.isOnline() || submitHandler == null) {
                            return;
                        }
                        submitHandler.accept(player, values);
                    });
                }, options);

        // Same player filter as submit, but it reads no values, so the view is not needed.
        DialogAction cancel = DialogAction.customClick((view, audience) -> {
            if (!(audience instanceof Player p) || !p.getUniqueId().equals(player.getUniqueId())) {
                return;
            }
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (player.isOnline()) {
                    cancelHandler.accept(player);
                }
            });
        }, options);

        // Titles and button labels are parsed from MiniMessage-style strings into components
        // through Palette.mini().
        return Dialog.create(factory -> {
            var base = DialogBase.builder(Palette.mini().deserialize(title))
                    .body(DialogRendering.body(body))
                    .canCloseWithEscape(canCloseWithEscape)
                    .pause(pause)
                    .afterAction(afterAction)
                    .inputs(inputs);

            // The external title is optional and only set when one was given.
            if (externalTitle != null) {
                base.externalTitle(Palette.mini().deserialize(externalTitle));
            }

            // Built once and shared by whichever layout is chosen below.
            var dialogBase = base.build();

            // The confirmation layout shows confirm (submit) and cancel buttons, each 120 wide.
            // The else branch uses one 200-wide submit button with no tooltip, so the cancel
            // action is built but has no button there.
            if (useConfirmationActions) {
                factory.empty()
                        .base(dialogBase)
                        .type(DialogType.confirmation(
                                ActionButton.builder(Palette.mini().deserialize(confirmLabel))
                                        .width(120)
                                        .action(submit)
                                        .build(),
                                ActionButton.builder(Palette.mini().deserialize(cancelLabel))
                                        .width(120)
                                        .action(cancel)
                                        .build()));
            } else {
                factory.empty()
                        .base(dialogBase)
                        .type(DialogType.notice(ActionButton.create(
                                Palette.mini().deserialize(submitLabel), null, 200, submit)));
            }
        });
    }

    /**
     * Maps each DialogField record to the matching Paper input. The switch has no default, so the
     * four cases shown must cover every field kind. The label is parsed once and used by every
     * case.
     */
    private static @NotNull DialogInput input(@NotNull DialogField field) {
        Component label = Palette.mini().deserialize(labelOf(field));

        return switch (field) {
            case DialogField.Text t -> {
                var builder = DialogInput.text(t.key(), label)
                        .initial(t.initial())
                        .maxLength(t.maxLength())
                        .labelVisible(t.labelVisible())
                        .width(t.width());
                // Only fields given line and height limits become multiline; others stay
                // single-line.
                if (t.multiline() != null) {
                    builder.multiline(TextDialogInput.MultilineOptions.create(
                            t.multiline().maxLines(),
                            t.multiline().height()));
                }
                yield builder.build();
            }
            case DialogField.Bool b -> DialogInput.bool(b.key(), label)
                    .initial(b.initial())
                    .onTrue(b.onTrue())
                    .onFalse(b.onFalse())
                    .build();
            case DialogField.Range r -> {
                var builder = DialogInput.numberRange(r.key(), label, r.min(), r.max())
                        .labelFormat(r.labelFormat())
                        .width(r.width());
                // Initial and step are optional on range fields; when null, Paper's own defaults
                // apply.
                if (r.initial() != null) builder.initial(r.initial());
                if (r.step() != null) builder.step(r.step());
                yield builder.build();
            }
            case DialogField.Options o -> {
                List<SingleOptionDialogInput.OptionEntry> entries = new ArrayList<>();
                // Preselect the flagged choices, or the first one when none is flagged.
                boolean anyInitialFlag = o.choices().stream().anyMatch(DialogField.Options.Choice::initial);
                for (int i = 0; i < o.choices().size(); i++) {
                    var choice = o.choices().get(i);
                    boolean selected = anyInitialFlag ? choice.initial() : (i == 0);
                    entries.add(SingleOptionDialogInput.OptionEntry.create(
                            choice.id(),
                            Palette.mini().deserialize(choice.display()),
                            selected));
                }
                yield DialogInput.singleOption(o.key(), label, entries)
                        .labelVisible(o.labelVisible())
                        .width(o.width())
                        .build();
            }
        };
    }

    /**
     * Reads the label from whichever record variant the field is; used only by input().
     */
    private static @NotNull String labelOf(@NotNull DialogField field) {
        return switch (field) {
            case DialogField.Text t -> t.label();
            case DialogField.Bool b -> b.label();
            case DialogField.Range r -> r.label();
            case DialogField.Options o -> o.label();
        };
    }

    /** Reads each field's submitted value, falling back to its initial value. */
    private Map<String, Object> extractSubmission(DialogResponseView view) {
        // LinkedHashMap keeps keys in field order. A repeated key overwrites the earlier value but
        // keeps the first position.
        Map<String, Object> out = new LinkedHashMap<>();
        for (DialogField field : fields) {
            String key = field.key();
            switch (field) {
                case DialogField.Text t -> {
                    String s = view.getText(key);
                    // A missing text value falls back to the field's initial, which textInput
                    // always sets to at least "".
                    out.put(key, s != null ? s : t.initial());
                }
                case DialogField.Bool b -> {
                    Boolean bVal = view.getBoolean(key);
                    out.put(key, bVal != null ? bVal : b.initial());
                }
                case DialogField.Range r -> {
                    // Range values are returned as Double. Fallback order is submitted value, then
                    // initial, then midpoint; for min 0 and max 10 with no initial, the result is
                    // 5.0.
                    Float f = view.getFloat(key);
                    if (f != null) {
                        out.put(key, (double) f);
                    } else if (r.initial() != null) {
                        out.put(key, (double) r.initial());
                    } else {
                        out.put(key, (double) ((r.min() + r.max()) / 2f));
                    }
                }
                case DialogField.Options o -> {
                    // Single-option choices are read as text and hold the chosen choice id.
                    String chosen = view.getText(key);
                    if (chosen == null || chosen.isBlank()) {
                        // A missing or blank choice resolves the same way input() preselects:
                        // first flagged id, else first id. An empty choice list gives "".
                        chosen = o.choices().stream()
                                .filter(DialogField.Options.Choice::initial)
                                .map(DialogField.Options.Choice::id)
                                .findFirst()
                                .orElseGet(() -> o.choices().isEmpty()
                                        ? ""
                                        : o.choices().get(0).id());
                    }
                    out.put(key, chosen);
                }
            }
        }
        return out;
    }
}
