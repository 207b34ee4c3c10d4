package unnamed;

/**
 * The effects volume under the name the options screen uses; the same sound as Sound.
 */
public class ActionLog extends Sound {
}
