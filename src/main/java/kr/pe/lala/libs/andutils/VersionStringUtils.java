package kr.pe.lala.libs.andutils;

import java.math.BigInteger;

public class VersionStringUtils {
    /**
     * 두개의 버전 (스트링)을 받아서 크기 비교를 한다.
     *
     * @param left  비교를 당하는 버전
     * @param right 비교를 하는 버전
     * @return <code>left > right</code> 인 경우 -1 / <code>left == right</code> 인 경우 0 / <code>left &lt; right</code> 인 경우 1
     */
    public static int compare(String left, String right) {
        System.out.print("(" + left + " / " + right + ") -> ");

        String patt = "\\.[\\.0]+$";

        String tmpSt1 = left.replaceAll(patt, ".0");
        String tmpSt2 = right.replaceAll(patt, ".0");

        String l_left = tmpSt1.replaceAll("(?<=[0-9])-SNAPSHOT", ".");
        String l_right = tmpSt2.replaceAll("(?<=[0-9])-SNAPSHOT", ".");

        System.out.print("(" + l_left + " / " + l_right + ")");

        String[] leftSplit = l_left.split("\\.");
        String[] rightSplit = l_right.split("\\.");

        int result = 0;

        for (int i = 0, cnt = Math.min(leftSplit.length, rightSplit.length); i < cnt; i++) {
            if ((result = compareToken(leftSplit[i], rightSplit[i])) != 0)
                return result;
        }

        // When all shared tokens are equal, the version with more tokens counts as larger: -1 if
        // left has more.
        if (leftSplit.length > rightSplit.length) return -1;
        else if (leftSplit.length < rightSplit.length) return 1;
        else return 0;
    }

    /**
     * 두 스트링을 비교하여 첫번째 스트링이 더 크면 `-1`을 같으면`0`을 작으면 `1`을 반환한다.
     *
     * @param l 첫번째 스트링
     * @param r 두번째 스트링
     * @return l이 하나라도 더 크면 `-1`을 같으면`0`을 작으면 `1`을 반환한다.
     */
    private static int compareToken(String l, String r) {
        // Number tokens compare by value, so "10" against "9" returns -1. Other tokens compare by
        // character codes, and when one is a prefix of the other the longer one is larger.
        if (l.matches("[0-9]+") && r.matches("[0-9]+"))
            return new BigInteger(r).compareTo(new BigInteger(l));
        for (int i = 0, cnt = Math.min(l.length(), r.length()); i < cnt; i++) {
            if (l.charAt(i) > r.charAt(i)) {
                return -1;
            } else if (l.charAt(i) < r.charAt(i)) {
                return 1;
            }
        }

        return Integer.compare(r.length(), l.length());
    }
}
