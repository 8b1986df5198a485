/*
 * Stand-in for java.security.acl.Group, which JDK 14 and later dropped and PicketBox's SimpleGroup
 * still implements. Put on -Xbootclasspath/a: only the boot loader may define java.* classes.
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

public interface Group extends Principal {

    boolean addMember(Principal user);

    boolean removeMember(Principal user);

    boolean isMember(Principal member);

    Enumeration<? extends Principal> members();
}
