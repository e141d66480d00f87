<html><head><title>Shell</title></head>
<body>
<h1>Shell</h1>
<p><a href="bundles.action">Bundles</a></p>
<form action="shell.action" method="post">
<input type="text" name="command" value="${command!?html}" size="60"/> <input type="submit" value="Run"/>
</form>
<pre>${output!?html}</pre>
</body></html>
