/*
 * Provides a DialogFactory whose four create methods ignore their arguments and return a shared
 * singleton dialog of the matching type. Each nested dialog class builds its singleton once, in
 * its static initializer. Its setters return that same instance, so chained builder calls keep
 * working, and its show method only computes a local value before returning. Every constructor
 * derives a token from its class's static seed. All of them except the multi-action dialog run a
 * switch on IntMixer.mixState inside a try block, and any Throwable raised there is passed on
 * unchanged through a local rethrow helper.
 */
package com.renlaza.speawaysdk.guard;

import com.renlaza.speawaysdk.dialog.ConfirmDialog;
import com.renlaza.speawaysdk.dialog.DialogFactory;
import com.renlaza.speawaysdk.dialog.FormDialog;
import com.renlaza.speawaysdk.dialog.MultiActionDialog;
import com.renlaza.speawaysdk.dialog.NoticeDialog;

import jalnoren.IntMixer;

import io.papermc.paper.registry.data.dialog.DialogBase;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

/**
 * Dialog factory whose dialogs ignore every call and never show anything.
 */
final class NoopDialogFactory implements DialogFactory {

    /**
     * Assigned only at the end of the static block, after seed has been set.
     */
    static final NoopDialogFactory INSTANCE;

    /**
     * The zero initializer runs first in textual order, and then the static block overwrites it.
     * The constructor reads seed, so INSTANCE must be created after that assignment; otherwise
     * token would be derived from 0.
     */
    private static int seed = 0;
    private transient int token;

    static {
        // The order here matters: seed is set before new NoopDialogFactory() runs, because the
        // constructor computes token from seed.
        int key = 0x48af9e18 ^ (0x6290c635 ^ Integer.parseInt("1234026832"));
        seed = 0x26fda2b8 ^ new Random(-4425111400309270032L).nextInt();
        key ^= 0x50d51f26;
        INSTANCE = new NoopDialogFactory();
    }

    /**
     * Any failure, including the checked exception from the default branch, ends class
     * initialization; as a result, INSTANCE is not assigned.
     */
    private NoopDialogFactory() {
        try {
            int key = 0x53271a9c ^ 0x3881f791;
            int derived = 0x14f1d15 ^ key;
            int state = 0x6971d7b ^ (0x25f32c33 ^ Integer.parseInt("1234026832"));
            // token depends on seed, which the static block has already replaced by the time this
            // runs.
            this.token = 0x50d4b429 ^ seed;
            while (true) {
                // Arrow cases do not fall through. A case that ends normally leaves the switch and
                // reaches return, while continue re-runs the switch with the same state.
                switch (IntMixer.mixState(state)) {
                    case 254094279 -> state ^= 0x3707f04d;
                    case 283802748 -> {
                    }
                    case 2082159098 -> {
                        continue;
                    }
                    // IllegalAccessException is checked, so it can only escape this constructor
                    // because rethrow passes it on undeclared.
                    default -> throw new IllegalAccessException();
                }
                int tail = 0x5238b ^ state;
                return;
            }
        } catch (Throwable undeclared) {
            // rethrow always throws; writing throw in front lets the compiler treat this line as
            // ending the constructor.
            throw rethrow(undeclared);
        }
    }

    /**
     * The title and label are ignored; every call returns the same shared instance.
     */
    @Override
    public ConfirmDialog createConfirm(String title, String confirmLabel) {
        int key = 0x42c19bd ^ (0x102fc229 ^ (0x750215e ^ 0x57fb6283));
        // Shared across all callers, which is possible only because the instance keeps no per-call
        // state.
        return NoopConfirmDialog.INSTANCE;
    }

    @Override
    public MultiActionDialog createMultiAction(String title) {
        int key = 0x2f4fa859 ^ (0x5e44afb ^ (0x7eb52440 ^ 0x57fb6283));
        return NoopMultiActionDialog.INSTANCE;
    }

    @Override
    public NoticeDialog createNotice(String title, String buttonLabel) {
        int key = 0x56a0993d ^ (0x30058f9d ^ (0x138bec73 ^ 0x57fb6283));
        return NoopNoticeDialog.INSTANCE;
    }

    @Override
    public FormDialog createForm(String title) {
        int key = 0x50f44528 ^ (0x1c32ee92 ^ (0x4598f70c ^ 0x57fb6283));
        return NoopFormDialog.INSTANCE;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable is thrown with its own
        // type. The compiler takes T as RuntimeException at the call site and asks for no throws
        // clause.
        throw (T) thrown;
    }

    /**
     * Overrides only body and show; both leave the instance unchanged.
     */
    private static final class NoopNoticeDialog implements NoticeDialog {

        static final NoopNoticeDialog INSTANCE;

        private static int seed = 0;
        private transient int token;

        static {
            // As in the outer class, seed is set before the constructor that reads it runs.
            int key = 0x6c6f7189 ^ (0x10d6f4e7 ^ Integer.parseInt("1785328714"));
            seed = 0x7f1beb71 ^ new Random(2647775862430449738L).nextInt();
            key ^= 0x68aeb990;
            INSTANCE = new NoopNoticeDialog();
        }

        /**
         * Same pattern as the outer constructor: token comes from seed, a switch on
         * IntMixer.mixState decides between return, retry and a checked exception, and any
         * Throwable goes through rethrow.
         */
        private NoopNoticeDialog() {
            try {
                int key = 0x7f70829 ^ 0x366b8b1;
                xor(key, 1349078547);
                int state = 0x388613e8 ^ (0x6171929 ^ Integer.parseInt("1785328714"));
                this.token = 0x214d92c5 ^ seed;
                while (true) {
                    // The case that applies the xor to state still leaves the switch and returns;
                    // the changed state is not switched on again.
                    switch (IntMixer.mixState(state)) {
                        case 77740501 -> state ^= 0x4e22c0de;
                        case 222332720 -> {
                            continue;
                        }
                        case 816691771 -> {
                        }
                        default -> throw new IllegalAccessException();
                    }
                    int tail = 0x25934eb7 ^ state;
                    return;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        @Override
        public NoticeDialog body(String text) {
            int key = 0x405d52ba ^ (0x2a722851 ^ (0x16d0f714 ^ 0x52899a02));
            // Returns this without storing the text, so chained calls go on working against the
            // same singleton.
            return this;
        }

        @Override
        public void show(Player player) {
            // Does nothing with the player; no dialog is sent.
            int key = 0x6a01fc3d ^ (0x792f7ca2 ^ (0x57872cab ^ 0x52899a02));
        }

        /**
         * Returns the bitwise xor of its two arguments, which is symmetric, so the order does not
         * change the result.
         */
        private static int xor(int left, int right) {
            return right ^ left;
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // Same undeclared rethrow as the outer class's helper, kept here so the nested
            // constructor can call it directly.
            throw (T) thrown;
        }
    }

    /**
     * Overrides body, onConfirm, onDeny and show; each ignores its arguments.
     */
    private static final class NoopConfirmDialog implements ConfirmDialog {

        static final NoopConfirmDialog INSTANCE;

        private static int seed = 0;
        private transient int token;

        static {
            // seed is assigned before INSTANCE is built, so the constructor's token reflects it.
            int key = 0x70c44073 ^ (0xda93ba6 ^ Integer.parseInt("1083872797"));
            seed = 0xe2b2cd6d ^ new Random(-3993934671610781501L).nextInt();
            key ^= 0x39bf22e4;
            INSTANCE = new NoopConfirmDialog();
        }

        private NoopConfirmDialog() {
            try {
                int key = 0x443fcaf6 ^ 0x67f87e5d;
                // The switch is on key directly; no separate state variable is used here.
                while (true) {
                    switch (IntMixer.mixState(key)) {
                        case 89312716 -> {
                            int branch = 0x792616c4 ^ key;
                        }
                        case 1360091789 -> {
                            continue;
                        }
                        case 1662397807 -> {
                        }
                        // IOException is checked; it reaches the caller only through rethrow.
                        default -> throw new IOException();
                    }
                    int derived = 0x369f4f0c ^ (0x2ce47b7e ^ Integer.parseInt("1083872797"));
                    // token is set only after the switch has completed normally, which is
                    // different from the other constructors, where it is set before the loop.
                    this.token = 0x2195e0f5 ^ seed;
                    int tail = 0x59efc435 ^ (0x5c16b688 ^ derived);
                    return;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        @Override
        public ConfirmDialog body(String text) {
            int key = 0x6f039a25 ^ (0x43671ec5 ^ (0x39e5a605 ^ 0x2b52bcb8));
            return this;
        }

        @Override
        public ConfirmDialog onConfirm(Consumer<Player> action) {
            // The action is dropped, so it never runs.
            int key = 0xf94d04c ^ (0x789aca01 ^ (0x64d5879e ^ 0x2b52bcb8));
            return this;
        }

        @Override
        public ConfirmDialog onDeny(Consumer<Player> action) {
            // The deny action is dropped as well, so neither callback is ever invoked.
            int key = 0x5ca3b4f8 ^ (0x3d39be2a ^ (0x1252f919 ^ 0x2b52bcb8));
            return this;
        }

        @Override
        public void show(Player player) {
            // Sends nothing to the player.
            int key = 0x438988fa ^ (0x4b2d0c08 ^ (0x2fb098ff ^ 0x2b52bcb8));
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Overrides every input, callback and option method shown here with a body that returns this.
     * No input is recorded, and the submit and cancel callbacks are never invoked.
     */
    private static final class NoopFormDialog implements FormDialog {

        static final NoopFormDialog INSTANCE;

        private static int seed = 0;
        private transient int token;

        static {
            // seed must be set before INSTANCE is created, because the constructor derives token
            // from it.
            int key = 0x53c73e58 ^ (0x31c30b1 ^ Integer.parseInt("268782715"));
            seed = 0x789acec2 ^ new Random(8741949365057677352L).nextInt();
            key ^= 0x3b7dfc25;
            INSTANCE = new NoopFormDialog();
        }

        private NoopFormDialog() {
            try {
                int key = 0x4e085d97 ^ 0x2e82bbd9;
                while (true) {
                    switch (IntMixer.mixState(key)) {
                        case 185433789 -> {
                            int branch = 0x1e9fd7ff ^ key;
                        }
                        case 628518456 -> {
                            continue;
                        }
                        case 2040866394 -> {
                        }
                        // IllegalAccessException is checked and is passed on unchanged by rethrow.
                        default -> throw new IllegalAccessException();
                    }
                    int derived = 0x126bdcd2 ^ (0x7c7ba118 ^ Integer.parseInt("268782715"));
                    // Like the confirm dialog, token is set only after the switch finishes
                    // normally.
                    this.token = 0x4091b666 ^ seed;
                    // This class's xor has the same result as the notice dialog's, the bitwise xor
                    // of both arguments.
                    int tail = 0x615d149c ^ xor(derived, 946327394);
                    return;
                }
            } catch (Throwable undeclared) {
                throw rethrow(undeclared);
            }
        }

        @Override
        public FormDialog textInput(String key, String label, String initialValue) {
            int unused = 0x1974d332 ^ (0x203ef0 ^ (0x17b40f9d ^ 0x4dec1662));
            return this;
        }

        @Override
        public FormDialog booleanInput(String key, String label, boolean initialValue) {
            int unused = 0x73bebf6f ^ (0x2656251 ^ (0x2829ce34 ^ 0x4dec1662));
            return this;
        }

        @Override
        public FormDialog numberInput(String key, String label, double initialValue) {
            int unused = 0x8b77869 ^ (0x7712283a ^ (0x31ff2d66 ^ 0x4dec1662));
            return this;
        }

        @Override
        public FormDialog numberInput(String key, String label, double min, double max, double step, float initialValue) {
            int unused = 0x4a778a4d ^ (0x560ecb9a ^ (0x5afb028b ^ 0x4dec1662));
            return this;
        }

        @Override
        public FormDialog selectInput(String key, String label, List<String> options) {
            int unused = 0x3320a7df ^ (0x2611b064 ^ (0x33d7d35 ^ 0x4dec1662));
            return this;
        }

        @Override
        public FormDialog sliderInput(String key, String label, double min, double max, double initialValue) {
            int unused = 0x4b3ef842 ^ (0x1f54d2e6 ^ (0x5779167b ^ 0x4dec1662));
            return this;
        }

        @Override
        public FormDialog onSubmit(BiConsumer<Player, Map<String, Object>> action) {
            // The submit action is discarded, so no map of form values is ever delivered.
            int unused = 0x48e64737 ^ (0x50bf9e79 ^ (0x71342db2 ^ 0x4dec1662));
            return this;
        }

        @Override
        public FormDialog confirmationActions(String confirm, String deny) {
            int unused = 0x37bb75f7 ^ (0x654a9bb6 ^ (0x7b28a8b5 ^ 0x4dec1662));
            return this;
        }

        @Override
        public FormDialog onCancel(Consumer<Player> action) {
            // The cancel action is discarded too.
            int unused = 0x3f711afc ^ (0x338cb558 ^ (0xaf266c8 ^ 0x4dec1662));
            return this;
        }

        @Override
        public FormDialog canCloseWithEscape(boolean allow) {
            int unused = 0x5683c03e ^ (0x21ac6bde ^ (0x228f1bb2 ^ 0x4dec1662));
            return this;
        }

        @Override
        public FormDialog afterAction(DialogBase.DialogAfterAction action) {
            int unused = 0x66bec196 ^ (0x258e60a6 ^ (0x22982f7 ^ 0x4dec1662));
            return this;
        }

        @Override
        public void show(Player player) {
            // Returns without sending anything.
            int unused = 0x58aaa194 ^ (0x5c8082a ^ (0x59467df ^ 0x4dec1662));
        }

        private static int xor(int left, int right) {
            left ^= right;
            return left;
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Overrides body, addAction and show; no action is kept.
     */
    private static final class NoopMultiActionDialog implements MultiActionDialog {

        static final NoopMultiActionDialog INSTANCE;

        private static int seed = 0;
        private transient int token;

        static {
            int key = 0x57c1858f ^ (0x21234384 ^ Integer.parseInt("1774508459"));
            // Set before the constructor runs, because token depends on it.
            seed = 0x86f43269 ^ new Random(8899922945869928853L).nextInt();
            key ^= 0x36c7f787;
            INSTANCE = new NoopMultiActionDialog();
        }

        /**
         * Runs straight-line code with no loop, try block or rethrow, so it cannot fail with a
         * checked exception.
         */
        private NoopMultiActionDialog() {
            int key = 0x16033b5a ^ 0x7fe01fdd;
            key ^= 0x3718b781;
            key = 0x32857e65 ^ (0x05ba34c8 ^ Integer.parseInt("1774508459"));
            // Only this assignment leaves the constructor; each intermediate value of key is
            // overwritten.
            this.token = 0x7b4d1e67 ^ seed;
            key = 0x7b08c556 ^ xor(key, 1368556584);
        }

        @Override
        public MultiActionDialog body(String text) {
            int key = 0x34fe160e ^ (0x747de670 ^ (0x1e739116 ^ 0x1011083a));
            return this;
        }

        @Override
        public MultiActionDialog addAction(String label, Consumer<Player> action) {
            // The action is dropped, so added actions never appear and never run.
            int key = 0x7c6a346d ^ (0x36ee403b ^ (0x639b45d9 ^ 0x1011083a));
            return this;
        }

        @Override
        public void show(Player player) {
            // Sends nothing to the player.
            int key = 0x4e9f5b75 ^ (0x3bc8ce21 ^ (0x5f89891b ^ 0x1011083a));
        }

        private static int xor(int left, int right) {
            left ^= right;
            return left;
        }
    }
}
