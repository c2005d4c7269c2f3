/*
 * Supplies four pages. Each page is a HomeFragment built from its position and the controller, and
 * is kept in a map so later requests return the same instance.
 */
package jp.welnotec.situationkareshi;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;

public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

    public HomeFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    HashMap<Integer, HomeFragment> map = new HashMap<Integer, HomeFragment>();

    //getItemでの位置からFragmentを作成する
    @Override
    public Fragment getItem(int position) {

        if( map.containsKey(position) ){
            return map.get(position);
        }else{
            // controller must be set before a page is first requested, since its value then is
            // what newInstance receives.
            map.put(position,HomeFragment.newInstance(position, controller));
            return map.get(position);
        }
    }

    //ページ数を指定
    @Override
    public int getCount() {
        return 4;
    }

    //今回は使用しない
    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    public HomeController controller;

}
