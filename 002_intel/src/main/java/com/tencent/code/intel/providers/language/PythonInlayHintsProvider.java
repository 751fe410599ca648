/*
 * Supplies the Python provider's settings key, built from its nested state class name, and a fresh
 * state object holding no fields. Unlike the others, it takes its preview text from
 * SlashInlayHintsProvider, which uses a "# " prefix.
 */
package com.tencent.code.intel.providers.language;

import com.intellij.openapi.components.BaseState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PythonInlayHintsProvider extends SlashInlayHintsProvider<PythonInlayHintsProvider.PythonState> {
  @Override
  protected String getKeyName() {
    // The fully qualified nested class name differs for every language provider, so each
    // provider's key stays distinct.
    return PythonState.class.getName();
  }

  @Override
  public @NotNull PythonState createSettings() {
    return new PythonState();
  }

  /**
   * Declares no properties, so equals and hashCode defer entirely to BaseState.
   */
  public static class PythonState extends BaseState {

    @Override
    public boolean equals(@Nullable Object o) {
      return super.equals(o);
    }

    @Override
    public int hashCode() {
      return super.hashCode();
    }

    @Override
    public @NotNull String toString() {
      @Nullable String s = super.toString();
      // If BaseState returns null, the helper below throws IllegalStateException naming this class
      // and toString instead of returning null.
      if (s == null) {
        reportNull(0);
      }
      return s;
    }

    private static void reportNull(int n) {
      Object[] args = new Object[3];
      args[0] = "@NotNull method %s.%s must not return null";
      args[1] = "com/tencent/code/intel/providers/language/PythonInlayHintsProvider$PythonState";
      args[2] = "toString";
      throw new IllegalStateException(String.format((String) args[0], args[1], args[2]));
    }
  }
}
