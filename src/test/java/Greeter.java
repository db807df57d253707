/**
 * A class in the default package, for DescribeClassTest.
 */
public class Greeter {
    public String greet(String s, int n) {
        return s.repeat(n);
    }
}
