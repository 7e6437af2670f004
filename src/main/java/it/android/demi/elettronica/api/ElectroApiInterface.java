package it.android.demi.elettronica.api;

import f.b_2;
import f.y.d_2;
import f.y.p;

public interface ElectroApiInterface {
    @d_2("info_electrodroid.php")
    b_2<UpdateCheck> checkUpdate (@p("cv") int currentVersion, @p("sv") int sdkVersion, @p("v") String action, @p("l") String lang);
    /**
     * Both overloads call the same script; the second adds a p_list parameter.
     */
    @d_2("p_list.php")
    b_2<Plugins> getPlugins();
    @d_2("p_list.php")
    b_2<Plugins> getPlugins(@p("p_list") int isPlugin);
}
