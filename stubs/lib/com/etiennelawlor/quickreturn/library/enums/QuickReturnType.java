// Stand-in for the QuickReturn library's QuickReturnType (library served by no registry): which bars move as the
// list scrolls; BOTH moves the header and the footer.
package com.etiennelawlor.quickreturn.library.enums;

public enum QuickReturnType {
    BOTH
}
