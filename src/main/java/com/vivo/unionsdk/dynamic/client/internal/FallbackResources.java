/*
 * Retries resource lookups against fallbackContext's resources when this object's own AssetManager
 * fails. Most overrides follow one pattern: call super, repeat the same call on the fallback if
 * super throws any Exception, and report the second exception to StabilityMonitor if that also
 * fails. Most lookups then rethrow. The dimension, fraction, boolean and integer lookups,
 * getValue, getValueForDensity and updateConfiguration instead swallow the error and return a
 * neutral result such as 0, false or -1. getConfiguration reverses the order and asks the
 * fallback's application context first. getDisplayMetrics and the two bundle-parsing methods try
 * no fallback and only report and rethrow.
 */
package com.vivo.unionsdk.dynamic.client.internal;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Movie;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.vivo.unionsdk.dynamic.stability.StabilityMonitor;

import java.io.InputStream;

public class FallbackResources extends Resources {
    /**
     * Context whose resources answer any lookup this instance fails on; it is read only in catch
     * paths, except in getConfiguration where it is asked first.
     */
    private final Context fallbackContext;

    /**
     * assets, metrics and config build the table that super consults; fallbackContext is assigned
     * only after super returns, so anything the superclass constructor calls back into would still
     * see it as null.
     */
    public FallbackResources(Context fallbackContext, AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
        this.fallbackContext = fallbackContext;
    }

    @Override
    public CharSequence getText(int id) {

        try {
            // A missing id normally surfaces as Resources.NotFoundException, which is unchecked,
            // so catching Exception is enough and the rethrow below needs no throws clause.
            return super.getText(id);
        } catch (Exception exception) {
            try {
                // Context.getText resolves through the fallback's own Resources, so this is the
                // same lookup the other methods make through getResources().
                return fallbackContext.getText(id);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                // Only the fallback's exception is reported and rethrown; the primary failure held
                // in exception is dropped.
                throw e;
            }
        }
    }

    @Override
    public Typeface getFont(int id) {
        try {
            return super.getFont(id);
        } catch (Exception exception) {
            try {
                // Resources.getFont exists only from API 26, so on older releases the fallback is
                // skipped and the primary exception is reported and rethrown instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    StabilityMonitor.getInstance().report(exception, true);
                    throw exception;
                }
                return fallbackContext.getResources().getFont(id);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public CharSequence getQuantityText(int id, int quantity) {
        try {
            return super.getQuantityText(id, quantity);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getQuantityText(id, quantity);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public String getString(int id) {
        try {
            return super.getString(id);
        } catch (Exception exception) {
            try {
                // Context.getString also goes through the fallback's Resources, mirroring
                // getText(int) above.
                return fallbackContext.getString(id);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public String getString(int id, Object... formatArgs) {
        try {
            return super.getString(id, formatArgs);
        } catch (Exception exception) {
            try {
                // formatArgs are forwarded unchanged, so a format string found only in the
                // fallback is still filled in with the caller's arguments.
                return fallbackContext.getString(id, formatArgs);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public String getQuantityString(int id, int quantity, Object... formatArgs) {
        try {
            return super.getQuantityString(id, quantity, formatArgs);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getQuantityString(id, quantity, formatArgs);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public String getQuantityString(int id, int quantity) {
        try {
            return super.getQuantityString(id, quantity);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getQuantityString(id, quantity);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        try {
            return super.getText(id, def);
        } catch (Exception exception) {
            try {
                // The platform returns def rather than throwing when the id has no text, so this
                // catch only handles other kinds of failure.
                return fallbackContext.getResources().getText(id, def);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public CharSequence[] getTextArray(int id) {
        try {
            return super.getTextArray(id);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getTextArray(id);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public String[] getStringArray(int id) {
        try {
            return super.getStringArray(id);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getStringArray(id);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public int[] getIntArray(int id) {
        try {
            return super.getIntArray(id);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getIntArray(id);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public TypedArray obtainTypedArray(int id) {
        try {
            return super.obtainTypedArray(id);
        } catch (Exception exception) {
            try {
                // A TypedArray from either source must still be recycled by the caller.
                return fallbackContext.getResources().obtainTypedArray(id);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public float getDimension(int id) {
        try {
            // The float is scaled by the display metrics of whichever Resources answers, so a
            // fallback hit uses the fallback's density.
            return super.getDimension(id);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getDimension(id);
            } catch (Exception e) {
                // Reported with flag false and answered with 0, so layout keeps running with a
                // zero size; callers cannot tell this from a real zero dimension.
                StabilityMonitor.getInstance().report(e, false);
                return 0;
            }
        }
    }

    @Override
    public int getDimensionPixelOffset(int id) {
        try {
            return super.getDimensionPixelOffset(id);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getDimensionPixelOffset(id);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, false);
                return 0;
            }
        }
    }

    @Override
    public int getDimensionPixelSize(int id) {
        try {
            return super.getDimensionPixelSize(id);
        } catch (Exception exception) {
            try {
                // Same zero default as getDimension: for example, a missing 16dp margin lays out
                // as 0 px instead of throwing.
                return fallbackContext.getResources().getDimensionPixelSize(id);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, false);
                return 0;
            }
        }
    }

    @Override
    public float getFraction(int id, int base, int pbase) {
        try {
            return super.getFraction(id, base, pbase);
        } catch (Exception exception) {
            try {
                // base and pbase are forwarded unchanged, so a 50% fraction with base 200 yields
                // 100 from either table; if both fail the result is 0.
                return fallbackContext.getResources().getFraction(id, base, pbase);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, false);
                return 0;
            }
        }
    }

    @Override
    public Drawable getDrawable(int id) {
        try {
            return super.getDrawable(id);
        } catch (Exception exception) {
            try {
                // The fallback uses the same theme-less overload, so the drawable is inflated
                // without a theme whichever source answers.
                return fallbackContext.getResources().getDrawable(id);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) {
        try {
            return super.getDrawable(id, theme);
        } catch (Exception exception) {
            try {
                // theme belongs to this Resources object but is passed as is to the fallback's
                // Resources.
                return fallbackContext.getResources().getDrawable(id, theme);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public Drawable getDrawableForDensity(int id, int density) {
        try {
            return super.getDrawableForDensity(id, density);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getDrawableForDensity(id, density);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public Drawable getDrawableForDensity(int id, int density, Theme theme) {
        try {
            return super.getDrawableForDensity(id, density, theme);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getDrawableForDensity(id, density, theme);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public Movie getMovie(int id) {
        try {
            return super.getMovie(id);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getMovie(id);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public int getColor(int id) {
        try {
            return super.getColor(id);
        } catch (Exception exception) {
            try {
                // Unlike several other int lookups, a missing color gets no default: after
                // reporting, the fallback's exception propagates.
                return fallbackContext.getResources().getColor(id);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public int getColor(int id, Theme theme) {
        try {
            return super.getColor(id, theme);
        } catch (Exception exception) {
            try {
                // Resources.getColor(int, Theme) was added in API 23, so below it the fallback is
                // skipped and the primary exception is reported and rethrown.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    StabilityMonitor.getInstance().report(exception, true);
                    throw exception;
                }
                return fallbackContext.getResources().getColor(id, theme);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public ColorStateList getColorStateList(int id) {
        try {
            return super.getColorStateList(id);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getColorStateList(id);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public ColorStateList getColorStateList(int id, Theme theme) {
        try {
            return super.getColorStateList(id, theme);
        } catch (Exception exception) {
            try {
                // Same API 23 guard as getColor(int, Theme), since the themed getColorStateList
                // overload also starts there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    StabilityMonitor.getInstance().report(exception, true);
                    throw exception;
                }
                return fallbackContext.getResources().getColorStateList(id, theme);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public boolean getBoolean(int id) {
        try {
            return super.getBoolean(id);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getBoolean(id);
            } catch (Exception e) {
                // When both fail the answer is false with flag false, so a missing flag reads as
                // off.
                StabilityMonitor.getInstance().report(e, false);
                return false;
            }
        }
    }

    @Override
    public int getInteger(int id) {
        try {
            return super.getInteger(id);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getInteger(id);
            } catch (Exception e) {
                // Reported with flag true, unlike the other defaulting methods, and answered with
                // -1, so callers cannot tell a missing integer from a stored -1.
                StabilityMonitor.getInstance().report(e, true);
                return -1;
            }
        }
    }

    @Override
    public XmlResourceParser getLayout(int id) {
        try {
            return super.getLayout(id);
        } catch (Exception exception) {
            try {
                // The parser comes from whichever table held the layout, and the caller must close
                // it.
                return fallbackContext.getResources().getLayout(id);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public XmlResourceParser getAnimation(int id) {
        try {
            return super.getAnimation(id);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getAnimation(id);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public XmlResourceParser getXml(int id) {
        try {
            return super.getXml(id);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getXml(id);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public InputStream openRawResource(int id) {
        try {
            return super.openRawResource(id);
        } catch (Exception exception) {
            try {
                // The stream from either source is owned by the caller and must be closed.
                return fallbackContext.getResources().openRawResource(id);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public InputStream openRawResource(int id, TypedValue value) {
        try {
            return super.openRawResource(id, value);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().openRawResource(id, value);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public AssetFileDescriptor openRawResourceFd(int id) {
        try {
            return super.openRawResourceFd(id);
        } catch (Exception exception) {
            try {
                // The descriptor from either source must likewise be closed by the caller.
                return fallbackContext.getResources().openRawResourceFd(id);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public void getValue(int id, TypedValue outValue, boolean resolveRefs) {
        try {
            super.getValue(id, outValue, resolveRefs);
        } catch (Exception exception) {
            try {
                // outValue is the same object the failed super call received, so the fallback
                // overwrites whatever the first attempt may have written.
                fallbackContext.getResources().getValue(id, outValue, resolveRefs);
            } catch (Exception e) {
                // Returns normally after reporting, so on a double failure callers must not assume
                // outValue was filled.
                StabilityMonitor.getInstance().report(e, false);
            }
        }
    }

    @Override
    public void getValueForDensity(int id, int density, TypedValue outValue, boolean resolveRefs) {
        try {
            super.getValueForDensity(id, density, outValue, resolveRefs);
        } catch (Exception exception) {
            try {
                fallbackContext.getResources().getValueForDensity(id, density, outValue, resolveRefs);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, false);
            }
        }
    }

    @Override
    public void getValue(String name, TypedValue outValue, boolean resolveRefs) {
        try {
            // Each Resources object resolves the name to an id in its own table, so the same name
            // can map to different ids in the two tables.
            super.getValue(name, outValue, resolveRefs);
        } catch (Exception exception) {
            try {
                fallbackContext.getResources().getValue(name, outValue, resolveRefs);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, false);
            }
        }
    }

    @Override
    public TypedArray obtainAttributes(AttributeSet set, int[] attrs) {
        try {
            // The attrs ids are resolved against whichever table answers, and the returned
            // TypedArray must be recycled.
            return super.obtainAttributes(set, attrs);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().obtainAttributes(set, attrs);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public void updateConfiguration(Configuration config, DisplayMetrics metrics) {

        try {
            super.updateConfiguration(config, metrics);
        } catch (Exception exception) {
            try {
                // If this object's update fails, the fallback context's Resources gets the new
                // configuration instead, so the change lands there and not here.
                fallbackContext.getResources().updateConfiguration(config, metrics);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, false);
            }
        }
    }

    @Override
    public DisplayMetrics getDisplayMetrics() {
        try {
            // Metrics come only from this object; a failure is reported with flag false and
            // rethrown.
            return super.getDisplayMetrics();
        } catch (Exception exception) {
            StabilityMonitor.getInstance().report(exception, false);
            throw exception;
        }
    }

    @Override
    public Configuration getConfiguration() {
        try {
            // The fallback's application configuration wins whenever it can be read, so callers
            // see it rather than the configuration held by super.
            return fallbackContext.getApplicationContext().getResources().getConfiguration();
        } catch (Exception exception) {
            // Reached only when the fallback or its application context throws, for example when
            // fallbackContext is still null; this path is not reported.
            return super.getConfiguration();
        }
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        try {
            // getIdentifier returns 0 rather than throwing for an unknown name, so a 0 from super
            // is returned as is and the fallback runs only on other failures.
            return super.getIdentifier(name, defType, defPackage);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getIdentifier(name, defType, defPackage);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public String getResourceName(int resid) {
        try {
            // An unknown id throws NotFoundException and sends the lookup on, so an id defined
            // only in the fallback's table gets its name from there.
            return super.getResourceName(resid);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getResourceName(resid);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public String getResourcePackageName(int resid) {
        try {
            return super.getResourcePackageName(resid);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getResourcePackageName(resid);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public String getResourceTypeName(int resid) {
        try {
            return super.getResourceTypeName(resid);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getResourceTypeName(resid);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public String getResourceEntryName(int resid) {
        try {
            return super.getResourceEntryName(resid);
        } catch (Exception exception) {
            try {
                return fallbackContext.getResources().getResourceEntryName(resid);
            } catch (Exception e) {
                StabilityMonitor.getInstance().report(e, true);
                throw e;
            }
        }
    }

    @Override
    public void parseBundleExtras(XmlResourceParser parser, Bundle outBundle) {
        try {
            // super declares XmlPullParserException and IOException, so the exception is rethrown
            // through rethrowUnchecked to keep this signature; no fallback is tried.
            super.parseBundleExtras(parser, outBundle);
        } catch (Exception exception) {
            StabilityMonitor.getInstance().report(exception, false);
            throw rethrowUnchecked(exception);
        }
    }

    @Override
    public void parseBundleExtra(String tagName, AttributeSet attrs, Bundle outBundle) {
        try {
            // Same pattern as parseBundleExtras; here super declares only XmlPullParserException.
            super.parseBundleExtra(tagName, attrs, outBundle);
        } catch (Exception exception) {
            StabilityMonitor.getInstance().report(exception, false);
            throw rethrowUnchecked(exception);
        }
    }

    // Rethrows a checked exception without declaring it in the caller's signature.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception object escapes unwrapped;
        // the RuntimeException return type is never produced and only lets callers write throw to
        // end the method.
        throw (T) thrown;
    }
}
