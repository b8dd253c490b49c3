package z.hol.shell;

/** The shell's interface; ShellModule only holds an instance of it. */
public interface ShellApi {
}
