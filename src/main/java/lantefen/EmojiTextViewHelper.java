/*
 * Keeps a TextView's input filters and transformation method in step with an emoji on/off state,
 * through a delegate chosen in the constructor. EnabledDelegate does the work. When on, it appends
 * its own EmojiInputFilter once and wraps the transformation method, leaving password methods
 * alone. When off, it removes every EmojiInputFilter and unwraps. DisabledDelegate forwards to an
 * inner EnabledDelegate only while f_2.i() returns true; otherwise it leaves the view untouched
 * and just records the requested state.
 */
package lantefen;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.emoji2.text.f_2;

import util.NullChecks;

public final class EmojiTextViewHelper {

    /**
     * Fixed for the helper's lifetime, so the constructor flag cannot be changed later.
     */
    private final HelperDelegate delegate;

    public EmojiTextViewHelper(TextView textView, boolean enabled) {

        NullChecks.checkNotNull(textView, "textView cannot be null");
        // The flag only picks the delegate. DisabledDelegate's inner EnabledDelegate still starts
        // with its own flag set to true.
        if (!enabled) {
            delegate = new DisabledDelegate(textView);
        } else {
            delegate = new EnabledDelegate(textView);
        }
    }

    public InputFilter[] filterInputs(InputFilter[] inputFilters) {
        return delegate.filterInputs(inputFilters);
    }

    public void updateTransformation(boolean isInExclusion) {
        delegate.updateTransformation(isInExclusion);
    }

    public void setEmojiEnabled(boolean enabled) {
        delegate.setEmojiEnabled(enabled);
    }

    abstract static class HelperDelegate {
        abstract InputFilter[] filterInputs(InputFilter[] inputFilters);

        abstract void updateTransformation(boolean isInExclusion);

        abstract void setEmojiEnabled(boolean enabled);

    }

    private static class EnabledDelegate extends HelperDelegate {
        private final TextView textView;
        /**
         * A single instance per delegate, so addEmojiFilter can detect it by identity.
         */
        private final EmojiInputFilter emojiFilter;

        private boolean enabled;

        EnabledDelegate(final TextView textView) {
            this.textView = textView;
            this.enabled = true;
            this.emojiFilter = new EmojiInputFilter(textView);
        }

        /**
         * Returns the same array when this instance is already present. Otherwise it returns a
         * copy one longer with the filter last: [A, B] becomes [A, B, emojiFilter].
         */
        private InputFilter[] addEmojiFilter(InputFilter[] filters) {
            final int count = filters.length;
            for (int i = 0; i < count; i++) {
                if (filters[i] == emojiFilter) {
                    // no need to add the filter again
                    return filters;
                }
            }
            final InputFilter[] newFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newFilters, 0, count);

            newFilters[count] = emojiFilter;
            return newFilters;
        }

        /**
         * Maps each index holding any EmojiInputFilter, not only this delegate's, to that filter.
         * For [A, E, B] the result is {1: E}.
         */
        private SparseArray<InputFilter> findEmojiFilters(InputFilter[] filters) {
            final SparseArray<InputFilter> indices = new SparseArray<>(1);
            for (int i = 0; i < filters.length; i++) {
                final InputFilter filter = filters[i];
                if (filter instanceof EmojiInputFilter) {
                    indices.put(i, filter);
                }
            }
            return indices;
        }

        /**
         * Copies the remaining filters in order into an array shorter by the number found, so [A,
         * E, B] gives [A, B]. With none found, the input array itself is returned.
         */
        private InputFilter[] removeEmojiFilters(InputFilter[] filters) {
            final SparseArray<InputFilter> emojiFilters = findEmojiFilters(filters);
            if (emojiFilters.size() == 0) {
                return filters;
            }
            final int count = filters.length;
            final InputFilter[] newFilters =
                    new InputFilter[filters.length - emojiFilters.size()];

            for (int i = 0, newFilterIndex = 0; i < count; i++) {
                // A negative result means index i was not recorded, so that filter is kept.
                final int index = emojiFilters.indexOfKey(i);
                if (index < 0) {
                    newFilters[newFilterIndex] = filters[i];
                    newFilterIndex++;
                }
            }
            return newFilters;
        }

        private TransformationMethod unwrapTransformation(
                TransformationMethod transformationMethod) {
            // Only one layer is removed, which is enough because wrapTransformation never wraps a
            // wrapped method.
            if (transformationMethod instanceof WrappedTransformationMethod) {
                return ((WrappedTransformationMethod) transformationMethod).getWrapped();
            } else {
                return transformationMethod;
            }
        }

        /**
         * Runs the view's current filters through filterInputs so they match the flag, then sets
         * the result back.
         */
        private void applyFilters() {
            final InputFilter[] filters = textView.getFilters();
            final InputFilter[] newFilters = filterInputs(filters);
            textView.setFilters(newFilters);
        }

        private TransformationMethod wrapTransformation(TransformationMethod method) {
            // already wrapped
            if (method instanceof WrappedTransformationMethod) {
                return method;
            }
            // Don't emojify passwords
            if (method instanceof PasswordTransformationMethod) {
                return method;
            }
            // Any other method, null included, is wrapped.
            return new WrappedTransformationMethod(method);
        }

        @Override
        InputFilter[] filterInputs(InputFilter[] filters) {
            if (!enabled) {
                return removeEmojiFilters(filters);
            } else {
                return addEmojiFilter(filters);
            }
        }

        @Override
        void updateTransformation(boolean isInExclusion) {
            // A false argument does nothing; only true re-applies the transformation for the
            // current flag.
            if (isInExclusion) {
                updateTransformationMethod();
            }
        }

        @Override
        void setEmojiEnabled(boolean enabled) {
            this.enabled = enabled;

            // The transformation is updated before the filters, and both read the flag just set.
            updateTransformationMethod();
            applyFilters();
        }

        /**
         * Changes only the flag. The view keeps its filters and transformation until a later
         * filterInputs or updateTransformation call applies it.
         */
        void setEnabledSilently(boolean enabled) {
            this.enabled = enabled;
        }

        void updateTransformationMethod() {
            final TransformationMethod current = textView.getTransformationMethod();
            final TransformationMethod transformationMethod = chooseTransformation(current);
            textView.setTransformationMethod(transformationMethod);
        }

        TransformationMethod chooseTransformation(TransformationMethod transformationMethod) {
            if (enabled) {
                return wrapTransformation(transformationMethod);
            } else {
                return unwrapTransformation(transformationMethod);
            }
        }

    }


    private static class DisabledDelegate extends HelperDelegate {

        /**
         * Receives every call once f_2.i() returns true.
         */
        private final EnabledDelegate enabledDelegate;

        DisabledDelegate(final TextView textView) {
            this.enabledDelegate = new EnabledDelegate(textView);
        }

        /**
         * True while f_2.i() returns false.
         */
        private boolean isEmojiUnavailable() {
            return !f_2.i();
        }

        @Override
        InputFilter[] filterInputs(InputFilter[] filters) {
            // While unavailable, the array passes through unchanged, so no emoji filter is added
            // or removed.
            return isEmojiUnavailable()
                    ? filters
                    : enabledDelegate.filterInputs(filters);
        }

        @Override
        void updateTransformation(boolean isInExclusion) {
            if (isEmojiUnavailable()) {
                return;
            }
            enabledDelegate.updateTransformation(isInExclusion);
        }

        @Override
        void setEmojiEnabled(boolean enabled) {
            if (isEmojiUnavailable()) {
                // set the internal enabled/disabled state silently
                enabledDelegate.setEnabledSilently(enabled);
            } else {
                // Here the change is applied to the view at once, as in EnabledDelegate.
                enabledDelegate.setEmojiEnabled(enabled);
            }
        }
    }

}
