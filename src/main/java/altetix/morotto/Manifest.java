/*
 * String constants naming the app's two custom permissions: one for C2D messages and one for
 * receiving maps data.
 */
package altetix.morotto;

public final class Manifest {

  public static final class permission {

    public static final String C2D_MESSAGE = "altetix.morotto.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "altetix.morotto.permission.MAPS_RECEIVE";

  }

}
