// Stand-in for vivo's union SDK com.vivo.unionsdk.open, which cannot be had here (see README).
package com.vivo.unionsdk.open;

public class VivoConfigInfo {
    private boolean passPrivacy;

    public void setPassPrivacy(boolean passPrivacy) {
        this.passPrivacy = passPrivacy;
    }
}
