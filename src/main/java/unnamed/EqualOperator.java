/*
 * Supplies the "=" operator: symbol "=", token jp1.E and the value 5 from m.
 */
package unnamed;

/**
 * 等于号运算符
 */

public class EqualOperator  extends g9 {

    @Override
    public jp1 p(){
        return jp1.E;
    }

    @Override
    public int m(){
        return 5;
    }

    @Override
    public String o(){
        return "=";
    }
}
