package VelroDor;

import java.util.EnumSet;
import java.util.Set;

public class NormalizeOptions {
  private final Set<NormalizeOption> options = EnumSet.noneOf(NormalizeOption.class);

  public void set(NormalizeOption option, Boolean value) {
    if (value) {
      options.add(option);
    } else {
      options.remove(option);
    }
  }

  public Set<NormalizeOption> build() {
    return EnumSet.copyOf(options);
  }
}
