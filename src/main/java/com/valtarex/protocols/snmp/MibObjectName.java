package com.valtarex.protocols.snmp;

class MibObjectName implements Comparable {
    private AsnObjectIdentifier oid;
    private MibNode node;
    private boolean indexed;
    private String name;
    private static final String[] strings = new String[]{decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars(""))};

    @Override
    public int compareTo(Object otherObject) {
        boolean bl = AbstractMibAccess.stopFlag;
        int[] myOid = this.getOid().getOidValue();
        int[] otherOid = ((MibObjectName)otherObject).getOid().getOidValue();
        int i = 0;
        while (i < myOid.length && i < otherOid.length) {
            int n = myOid[i] - otherOid[i];
            if (n != 0) {
                return n;
            }
            ++i;
            if (bl) break;
        }
        return myOid.length - otherOid.length;
    }

    @Override
    public boolean equals(Object otherObject) {
        return this.compareTo(otherObject) == 0;
    }

    private MibObjectName(MibNode node, String mibName) throws ExceptionUnknownMibName {
        this.parseName(node, node.getOid(), mibName);
    }

    private MibObjectName(AsnObjectIdentifier oid, String mibName) throws ExceptionUnknownMibName {
        this.parseName(null, oid, mibName);
    }

    private void parseName(MibNode node, AsnObjectIdentifier oid, String mibName) throws ExceptionUnknownMibName {
        boolean bl = AbstractMibAccess.stopFlag;
        this.name = mibName;
        String string = mibName.trim();
        if (string.endsWith(this.strings[0])) {
            this.indexed = true;
        } else {
            this.indexed = false;
        }
        String string2 = string;
        if (node != null) {
            int leftBracketPos;
            if ((leftBracketPos = string.indexOf(91)) != -1) {
                string = string.substring(0, leftBracketPos);
            }
            this.node = node.findDescendent(string);
        }
        MibNode newNode = null;
        if (this.name.indexOf(91) == -1) {
            string2 = string2 + this.strings[1];
        }
        String[] path = string2.split(this.strings[2]);
        int index = 0;
        int[] newOidInts = null;
        int i = 0;
        while (i < path.length) {
            // empty path segments are skipped
            if (path[i].length() != 0 || bl) {
                newNode = null;
                if (node != null) {
                    newNode = node.findDescendent(path[i]);
                }
                if (newNode == null) {
                    if (newOidInts == null) {
                        int[] oldOidInts = (node != null ? node.getOid() : oid).getOidValue();
                        if (oldOidInts == null) {
                            oldOidInts = new int[]{};
                        }
                        newOidInts = new int[oldOidInts.length + path.length - i];
                        System.arraycopy(oldOidInts, 0, newOidInts, 0, oldOidInts.length);
                        index = oldOidInts.length;
                    }
                    try {
                        newOidInts[index++] = Integer.parseInt(path[i]);
                    }
                    catch (NumberFormatException e) {
                        String s = "";
                        if (node == null) {
                            if (oid != null) {
                                s = oid.getStringValue() + "";
                            }
                        } else if (node != MibNode.getRoot()) {
                            s = node.getFullName() + "";
                            if (bl && oid != null) {
                                s = oid.getStringValue() + "";
                            }
                        }
                        throw new ExceptionUnknownMibName(s + string);
                    }
                }
                node = newNode;
            }
            ++i;
            if (bl) break;
        }
        if (node != null) {
            this.oid = node.getOid();
            if (!bl) {
                return;
            }
        }
        if (index != newOidInts.length) {
            int[] oldOidInts = newOidInts;
            newOidInts = new int[index];
            System.arraycopy(oldOidInts, 0, newOidInts, 0, index);
        }
        this.oid = new AsnObjectIdentifier(newOidInts);
    }

    private String relativeName(AsnObjectIdentifier parentOid) {
        boolean bl = AbstractMibAccess.stopFlag;
        int[] myOidInts = this.getOid().getOidValue();
        int[] parentOidInts = parentOid.getOidValue();
        if (parentOidInts.length < myOidInts.length) {
            return null;
        }
        int i = 0;
        while (i < myOidInts.length) {
            if (myOidInts[i] != parentOidInts[i]) {
                return null;
            }
            ++i;
            if (bl) break;
        }
        if (myOidInts.length == parentOidInts.length) {
            return "";
        }
        StringBuffer relativeName = new StringBuffer();
        MibNode parentNode = this.getNode();
        MibNode node = null;
        boolean indexed = false;
        if (parentNode == null) {
            indexed = true;
            relativeName.append('[');
        }
        int i2 = myOidInts.length;
        while (i2 < parentOidInts.length) {
            int newElement = parentOidInts[i2];
            node = null;
            if (parentNode != null) {
                node = parentNode.getChild(newElement);
                if (node == null) {
                    indexed = true;
                    if (i2 != myOidInts.length) {
                        relativeName.setLength(relativeName.length() - 1);
                    }
                    relativeName.append('[');
                }
            }
            if (node != null) {
                relativeName.append(node.getName());
            }
            if (node == null || bl) {
                relativeName.append("" + newElement);
            }
            if (i2 < parentOidInts.length - 1) {
                relativeName.append('.');
            }
            parentNode = node;
            ++i2;
            if (bl) break;
        }
        if (indexed) {
            relativeName.append(']');
        }
        return relativeName.toString();
    }

    private AsnObjectIdentifier getOid() {
        return this.oid;
    }

    private boolean isIndexed() {
        return this.indexed;
    }

    private MibNode getNode() {
        return this.node;
    }

    private String getName() {
        return this.name;
    }

    MibObjectName(MibNode node, String mibName, AccessTag accessTag) throws ExceptionUnknownMibName {
        this(node, mibName);
    }

    MibObjectName(AsnObjectIdentifier oid, String mibName, AccessTag accessTag) throws ExceptionUnknownMibName {
        this(oid, mibName);
    }

    static AsnObjectIdentifier oidOf(MibObjectName mibObjectName) {
        return mibObjectName.getOid();
    }

    static MibNode nodeOf(MibObjectName mibObjectName) {
        return mibObjectName.getNode();
    }

    static boolean isIndexedOf(MibObjectName mibObjectName) {
        return mibObjectName.isIndexed();
    }

    static String nameOf(MibObjectName mibObjectName) {
        return mibObjectName.getName();
    }

    static String relativeNameOf(MibObjectName mibObjectName, AsnObjectIdentifier parentOid) {
        return mibObjectName.relativeName(parentOid);
    }

    private static char[] toXorChars(String string2) {
        char[] chars = string2.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x13);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-character XOR key.
    private static String decryptString(char[] chars) {
        int n = chars.length;
        char[] arrc = chars;
        int n2 = 0;
        while (n > n2) {
            arrc[n2] = (char)(arrc[n2] ^ "\u0049\u0044\u0079\u000f\u0013".charAt(n2 % 5));
            ++n2;
        }
        return new String(arrc).intern();
    }
}
