// Stand-in for MobLink's Scene (vendor repository only): the page a link leads back to.
package com.mob.moblink;

import java.util.HashMap;

public class Scene {
    public String path;
    public HashMap<String, Object> params;
}
