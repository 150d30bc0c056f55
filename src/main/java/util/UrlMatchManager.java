/*
 * Decides whether a URL is a board post page. The URL must match the post pattern, with board= and
 * a number followed later by n= and a number, and must not contain mode=player. main runs the
 * bundled sample URLs through match and prints O or X for each.
 */
package util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlMatchManager {
	
	/**
	 * 게시물 URL을 구분하여주는 클래스 
	 * 제외할 URL은 regCorrectNot으로 거름.
	 * Url 테스트 할 수 있는 테스트 메인 함수 포함.
	 */
	
	private String regCorrect = "^http://m.disk.example/disk/board.php\\?.*board=[0-9]+.*n=[0-9]+.*$";
	
	// 2차 제외 (ex) mode=player 
	private String regCorrectNot = "^.*mode=player.*$";
	private static String[] testurl = new String[] {
			"http://m.disk.example/disk/board.php?board=51515&n=1178649",
			"http://m.disk.example/disk/board.php?board=11&page=3&n=691014&m=640770",
			"http://m.disk.example/disk/board.php?board=1&listmode=all&n=1407604&m=1357360",
			"http://m.disk.example/disk/board.php?board=1&n=1407578&m=1357334",
			"http://m.disk.example/disk/board.php?board=1&category=1&n=1407604&m=1357360",
			"http://m.disk.example/disk/board.php?board=1&category=1&nb=1407604&m=1357360",
			"http://m.disk.example/disk/board.php?board=11&n=691019&mode=player&lidx=7496608",
	};
	
	/**
	 * Both patterns are compiled on every call, and matches must cover the whole string. E.g. a
	 * URL with nb= but no n= fails the first pattern. A post URL that also carries mode=player
	 * passes the first pattern but is rejected by the second.
	 */
	public boolean match(String url){
		Pattern pattern = Pattern.compile(regCorrect);
		Matcher match = pattern.matcher(url);
		
		Pattern patternNot = Pattern.compile(regCorrectNot);
		Matcher matchNot = patternNot.matcher(url);

		boolean correct = match.matches();
		boolean correctNot = matchNot.matches();
		return correct && !correctNot;
	}
	
	public static void main(String[] args){
		UrlMatchManager umm = new UrlMatchManager();
		
		for(String test : testurl){
			System.out.println("match:"+(umm.match(test) ? "O": "X")+", url:"+test);
		}
	}
	
}
