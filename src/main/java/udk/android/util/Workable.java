package udk.android.util;

/**
 *
 * 사용자 작업의 실행단위인 Workable을 Tool의 type생성자를 통하여 정의할수 있도록한다.
 *
 */
public interface Workable<Tool>
{
    /**
     * Runs one unit of work with the supplied tool.
     */
    public void work(Tool tool);
}
