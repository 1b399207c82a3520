package app.placeholder;

/** An empty value that ConstantProvider's last kind hands out, a new one each time. */
public final class Placeholder {
}
