/*
 * Names four project kinds, each holding a fully qualified class name that toString returns in
 * place of the constant name; QOS and NAT carry the same one.
 */
package com.pritavex.sdk.framework;

public enum TUT_ENUM_Projects {
    QOS("com.tutela.nat.sdk.TNAT_SDK"),
    NAT("com.tutela.nat.sdk.TNAT_SDK"),
    MAT("com.tutela.mat.sdk.TMAT_SDK"),
    MEM("com.tutela.mem.sdk.TMEM_SDK");

    private final String className;
    private TUT_ENUM_Projects(String className) {
        this.className = className;
    }

    @Override
    public String toString(){
        return this.className;
    }
}
