/*
 * Contract for objects that free their held resources through one release call.
 */
package mobi.cylerix.flagface.interfaces;

public interface IReleaseable {

    void release();

}
