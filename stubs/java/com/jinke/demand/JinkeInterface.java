// Stand-in for the Jinke platform's callback interface (com.jinke.demand.JinkeInterface).
package com.jinke.demand;

public interface JinkeInterface {
    void OpenId(String openId);
}
